/*
 * Renders a member's permission toggles as a start-aligned column. Each toggle launches a
 * coroutine in the given scope, and that coroutine saves an edited copy of the member through the
 * view model's repository. The view model is used only for its repository, and isPro is passed
 * unchanged to every toggle.
 */
package com.ixdevan.eaonye.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.ixdevan.eaonye.data.local.MemberEntity
import com.ixdevan.eaonye.ui.IxdevanViewModel
import com.ixdevan.eaonye.ui.theme.IxdevanColors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shows a member's name and role followed by one toggle per reading and meter permission;
 * each change saves an updated copy of the member through the repository.
 */
@Composable
internal fun PermissionsColumnContent(member: MemberEntity, colors: IxdevanColors, isPro: Boolean, scope: CoroutineScope, vm: IxdevanViewModel) {
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
        // The title puts the role's labelAr in parentheses after the member's name.
        Text("${member.name} (${member.role.labelAr})", color = colors.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        // Each callback copies the member object this composable received and changes one flag.
        // The saved row therefore carries the other flags as they stood in that snapshot. The save
        // runs on the caller's scope instead of blocking the click handler.
        PermissionToggle("إضافة قراءة", member.canAddReading, isPro) { v -> scope.launch { vm.repo.upsertMember(member.copy(canAddReading = v)) } }
        PermissionToggle("تعديل قراءة", member.canEditReading, isPro) { v -> scope.launch { vm.repo.upsertMember(member.copy(canEditReading = v)) } }
        PermissionToggle("حذف قراءة (إلى السلة)", member.canDeleteReading, isPro) { v -> scope.launch { vm.repo.upsertMember(member.copy(canDeleteReading = v)) } }
        // The meter toggles follow the same one-flag-per-toggle pattern as the reading toggles
        // above.
        PermissionToggle("إضافة عداد", member.canAddMeter, isPro) { v -> scope.launch { vm.repo.upsertMember(member.copy(canAddMeter = v)) } }
        PermissionToggle("تعديل عداد", member.canEditMeter, isPro) { v -> scope.launch { vm.repo.upsertMember(member.copy(canEditMeter = v)) } }
        PermissionToggle("حذف عداد (إلى السلة)", member.canDeleteMeter, isPro) { v -> scope.launch { vm.repo.upsertMember(member.copy(canDeleteMeter = v)) } }
    }
}
