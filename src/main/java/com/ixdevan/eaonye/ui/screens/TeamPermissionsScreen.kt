package com.ixdevan.eaonye.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixdevan.eaonye.data.local.MemberEntity
import com.ixdevan.eaonye.data.local.MemberRole
import com.ixdevan.eaonye.domain.FreePlanLimits
import com.ixdevan.eaonye.ui.IxdevanViewModel
import com.ixdevan.eaonye.ui.components.DialogErrorBanner
import com.ixdevan.eaonye.ui.components.IxdevanButton
import com.ixdevan.eaonye.ui.components.IxdevanFilterChip
import com.ixdevan.eaonye.ui.components.IxdevanTextField
import com.ixdevan.eaonye.ui.components.IxdevanTopAppBar
import com.ixdevan.eaonye.ui.theme.LocalIxdevanColors
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * The active workspace's members: add one, remove one, and set each one's permissions. The
 * toggles work only on a PRO workspace; otherwise the screen leads to activation.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TeamPermissionsScreen(vm: IxdevanViewModel, onBack: () -> Unit, onGoToActivation: () -> Unit) {
    val colors = LocalIxdevanColors.current
    val scope = rememberCoroutineScope()
    val members by vm.members.collectAsState()
    val workspaces by vm.workspaces.collectAsState()
    val activeWsId by vm.activeWorkspaceId.collectAsState()
    // False until the workspaces load, so the toggles start disabled.
    val isPro = workspaces.firstOrNull { it.id == activeWsId }?.let { FreePlanLimits.isProUnlocked(it) } ?: false
    var name by remember { mutableStateOf("") }
    var role by remember { mutableStateOf(MemberRole.READER) }
    var errorMsg by remember { mutableStateOf<String?>(null) }

    Scaffold(topBar = {
        IxdevanTopAppBar(title = { Text("الفريق والصلاحيات", color = colors.onPrimary, fontWeight = FontWeight.Bold) }, navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "عودة", tint = colors.onPrimary) } }, colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.primary))
    }, containerColor = colors.background) { pad ->
        LazyColumn(Modifier.fillMaxSize().padding(pad).background(colors.background), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            if (!isPro) {
                item(key = "team-activation") {
                    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(22.dp), color = colors.cardSurface, border = BorderStroke(1.dp, colors.warning)) {
                        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text("تعديل صلاحيات الأعضاء يحتاج تفعيل مساحة العمل بباقة PRO.", color = colors.textPrimary)
                            IxdevanButton(onClick = onGoToActivation) { Text("تفعيل مساحة العمل") }
                        }
                    }
                }
            }
            item(key = "team-add") {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    DialogErrorBanner(errorMsg) { errorMsg = null }
                    IxdevanTextField(name, { name = it }, Modifier.fillMaxWidth(), { Text("اسم العضو") }, singleLine = true)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        MemberRole.entries.forEach { r -> IxdevanFilterChip(role == r, { role = r }, { Text(r.labelAr) }) }
                    }
                    IxdevanButton(onClick = {
                        if (name.isBlank()) {
                            errorMsg = "يرجى إدخال اسم العضو"
                        } else {
                            val member = MemberEntity(id = UUID.randomUUID().toString(), workspaceId = vm.activeWorkspaceId.value, name = name.trim(), role = role)
                            name = ""
                            errorMsg = null
                            scope.launch { vm.repo.upsertMember(member) }
                        }
                    }, modifier = Modifier.fillMaxWidth()) { Text("إضافة عضو") }
                }
            }
            items(members, key = { "member-${it.id}" }) { member ->
                Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(22.dp), color = colors.cardSurface, border = BorderStroke(1.dp, colors.border)) {
                    Row(verticalAlignment = Alignment.Top) {
                        Box(Modifier.weight(1f)) { PermissionsColumnContent(member, colors, isPro, scope, vm) }
                        IconButton(onClick = { scope.launch { vm.repo.deleteMember(member) } }) { Icon(Icons.Filled.PersonRemove, contentDescription = "إزالة العضو", tint = colors.error) }
                    }
                }
            }
        }
    }
}

/** A labelled switch; the whole row toggles, so the label and the switch act as one control. */
@Composable
internal fun PermissionToggle(label: String, checked: Boolean, enabled: Boolean, onChange: (Boolean) -> Unit) {
    val colors = LocalIxdevanColors.current
    Row(Modifier.fillMaxWidth().toggleable(checked, enabled = enabled, role = Role.Switch, onValueChange = onChange), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = if (enabled) colors.textPrimary else colors.textSecondary)
        Switch(checked = checked, onCheckedChange = null, enabled = enabled, colors = SwitchDefaults.colors(checkedThumbColor = colors.onPrimary, checkedTrackColor = colors.primary, uncheckedThumbColor = colors.textSecondary, uncheckedTrackColor = colors.border))
    }
}
