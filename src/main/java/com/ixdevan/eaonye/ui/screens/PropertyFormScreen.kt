/*
 * Renders a form for adding a property to the currently active workspace and saves it through the
 * view model. The field values live in local Compose state. The save button launches a coroutine
 * that calls vm.saveProperty and routes each outcome to one of three places: back navigation, the
 * plan-lock dialog, or the error banner. The workspace flows are collected only to give the lock
 * dialog a workspace name.
 */
package com.ixdevan.eaonye.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixdevan.eaonye.data.local.PropertyType
import com.ixdevan.eaonye.data.repository.SaveOutcome
import com.ixdevan.eaonye.ui.IxdevanViewModel
import com.ixdevan.eaonye.ui.components.IxdevanButton
import com.ixdevan.eaonye.ui.components.IxdevanFilterChip
import com.ixdevan.eaonye.ui.components.IxdevanTextField
import com.ixdevan.eaonye.ui.components.IxdevanTopAppBar
import com.ixdevan.eaonye.ui.components.DialogErrorBanner
import com.ixdevan.eaonye.ui.components.ProLockDialog
import com.ixdevan.eaonye.ui.theme.LocalIxdevanColors
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PropertyFormScreen(vm: IxdevanViewModel, onBack: () -> Unit, onGoToActivation: () -> Unit) {
    val colors = LocalIxdevanColors.current
    // The scope is tied to this composition, so a save still running when the screen leaves
    // composition is cancelled along with it.
    val scope = rememberCoroutineScope()
    val workspaces by vm.workspaces.collectAsState()
    val activeWsId by vm.activeWorkspaceId.collectAsState()
    // This is null when no workspace has the active id, for example while the list is still empty,
    // so workspaceName falls back to the fixed label.
    val activeWorkspace = workspaces.firstOrNull { it.id == activeWsId }
    val workspaceName = activeWorkspace?.name ?: "مساحة العمل"

    // These fields use plain remember, so they survive recomposition but reset if the screen
    // leaves composition or its activity is recreated.
    var name by remember { mutableStateOf("") }
    var type by remember { mutableStateOf(PropertyType.HOME) }
    var address by remember { mutableStateOf("") }
    var notes by remember { mutableStateOf("") }
    // Both the save outcomes and the banner's dismiss callback write this. Null means there is no
    // message.
    var errorMsg by remember { mutableStateOf<String?>(null) }
    // A non-null value is the only thing that makes the lock dialog appear below.
    var lockReason by remember { mutableStateOf<String?>(null) }

    // The dialog is composed outside the Scaffold and only while a reason is set. Dismissing it
    // sets the reason to null, which removes the dialog on the next recomposition.
    lockReason?.let { reason ->
        ProLockDialog(
            title = "توسيع العقارات",
            reasonText = reason,
            workspaceName = workspaceName,
            onDismiss = { lockReason = null },
            onGoToActivation = onGoToActivation
        )
    }

    Scaffold(
        topBar = {
            IxdevanTopAppBar(
                title = { Text("إضافة عقار جديد", color = colors.onPrimary) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "عودة", tint = colors.onPrimary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.primary)
            )
        },
        containerColor = colors.background
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .background(colors.background)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The banner sits first in the column so a message appears above the fields that
            // produced it.
            DialogErrorBanner(message = errorMsg, onDismiss = { errorMsg = null })

            // No check is made here, so an empty or untrimmed name is passed unchanged to
            // saveProperty.
            IxdevanTextField(name, { name = it }, Modifier.fillMaxWidth(), { Text("اسم العقار") }, singleLine = true)

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each enum entry gets one chip, and because type holds a single value, only one
                // chip shows as selected. The when below is an exhaustive expression, so a new
                // PropertyType entry will not compile until a label is added for it.
                PropertyType.entries.forEach { t ->
                    IxdevanFilterChip(
                        selected = type == t,
                        onClick = { type = t },
                        label = {
                            val label = when (t) {
                                PropertyType.HOME -> "شقة"
                                PropertyType.BUILDING -> "عمارة"
                                PropertyType.SHOP -> "محل"
                                PropertyType.OTHER -> "أخرى"
                            }
                            Text(label)
                        }
                    )
                }
            }

            IxdevanTextField(address, { address = it }, Modifier.fillMaxWidth(), { Text("العنوان") })
            IxdevanTextField(notes, { notes = it }, Modifier.fillMaxWidth(), { Text("ملاحظات") }, minLines = 2)

            // Each tap launches a new coroutine with the current field values. The null first
            // argument is forwarded to saveProperty without change.
            IxdevanButton(
                onClick = {
                    scope.launch {
                        // An error goes to the banner and a plan limit to the lock dialog, where the
                        // screen stays open; only a successful save navigates back.
                        when (val result = vm.saveProperty(null, name, type, address, notes)) {
                            is SaveOutcome.Success -> onBack()
                            is SaveOutcome.RequiresProLock -> lockReason = result.reason
                            is SaveOutcome.Error -> errorMsg = result.message
                            is SaveOutcome.NeedsConfirmation -> errorMsg = result.message
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = colors.primary, contentColor = colors.onPrimary)
            ) {
                Text("حفظ العقار")
            }
        }
    }
}
