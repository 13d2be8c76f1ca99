package com.ixdevan.eaonye.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixdevan.eaonye.data.remote.ServerResult
import com.ixdevan.eaonye.domain.ExportManager
import com.ixdevan.eaonye.ui.IxdevanViewModel
import com.ixdevan.eaonye.ui.components.DialogErrorBanner
import com.ixdevan.eaonye.ui.components.IxdevanButton
import com.ixdevan.eaonye.ui.components.IxdevanTextField
import com.ixdevan.eaonye.ui.components.IxdevanTopAppBar
import com.ixdevan.eaonye.ui.theme.LocalIxdevanColors
import kotlinx.coroutines.launch

/**
 * The active workspace's plan, credits and expiry, and the redemption of an activation code.
 * The plan shown comes from the database, so it changes only after a successful redeem.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ActivationScreen(vm: IxdevanViewModel, onBack: () -> Unit) {
    val colors = LocalIxdevanColors.current
    val scope = rememberCoroutineScope()
    val workspaces by vm.workspaces.collectAsState()
    val activeWsId by vm.activeWorkspaceId.collectAsState()
    val workspace = workspaces.firstOrNull { it.id == activeWsId }
    var code by remember { mutableStateOf("") }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var doneMsg by remember { mutableStateOf<String?>(null) }

    Scaffold(topBar = {
        IxdevanTopAppBar(title = { Text("التفعيل", color = colors.onPrimary, fontWeight = FontWeight.Bold) }, navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "عودة", tint = colors.onPrimary) } }, colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.primary))
    }, containerColor = colors.background) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding).background(colors.background).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            DialogErrorBanner(errorMsg) { errorMsg = null }
            doneMsg?.let { Text(it, color = colors.primary, fontWeight = FontWeight.Bold) }
            // Nothing is listed until the workspaces flow has emitted.
            workspace?.let { ws ->
                Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(22.dp), color = colors.cardSurface, border = BorderStroke(1.dp, colors.border)) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(ws.name, color = colors.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                        Text("الباقة: ${ws.planType.labelAr}", color = colors.textPrimary)
                        Text("رصيد القراءات: ${ws.readingCredits}", color = colors.textPrimary)
                        Text("ينتهي الاشتراك: ${ws.proExpiresAt?.let { ExportManager.formatDate(it) } ?: "بدون تاريخ انتهاء"}", color = colors.textSecondary)
                    }
                }
            }
            IxdevanTextField(code, { code = it }, Modifier.fillMaxWidth(), { Text("رمز التفعيل") }, singleLine = true)
            IxdevanButton(onClick = {
                scope.launch {
                    // A blank code comes back as a failure from the repository without a request.
                    when (val result = vm.redeemCode(code)) {
                        is ServerResult.Success -> { errorMsg = null; code = ""; doneMsg = "تم تفعيل مساحة العمل بنجاح" }
                        is ServerResult.Failure -> { doneMsg = null; errorMsg = result.userMessage }
                    }
                }
            }, modifier = Modifier.fillMaxWidth()) { Text("تفعيل الرمز", fontWeight = FontWeight.Bold) }
        }
    }
}
