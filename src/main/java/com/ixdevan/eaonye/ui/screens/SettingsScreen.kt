/*
 * Lets the user store the server address, start a sync, export or import a JSON backup, and move
 * to activation. Every action reports through errorMsg and doneMsg: each finished action sets one
 * and clears the other, so the banner and the success line never show together after an action.
 * File reads and writes run on Dispatchers.IO inside coroutines of the screen's scope, while
 * repository, preference and sync calls are made from that scope directly.
 */
package com.ixdevan.eaonye.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixdevan.eaonye.data.remote.ServerResult
import com.ixdevan.eaonye.data.repository.SaveOutcome
import com.ixdevan.eaonye.ui.IxdevanViewModel
import com.ixdevan.eaonye.ui.components.DialogErrorBanner
import com.ixdevan.eaonye.ui.components.IxdevanButton
import com.ixdevan.eaonye.ui.components.IxdevanOutlinedButton
import com.ixdevan.eaonye.ui.components.IxdevanTextField
import com.ixdevan.eaonye.ui.components.IxdevanTopAppBar
import com.ixdevan.eaonye.ui.theme.LocalIxdevanColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Server address, sync now, and the JSON backup exported to / imported from a file the user picks
 * through the system document pickers. Nothing here changes the plan: import keeps the local one.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(vm: IxdevanViewModel, onBack: () -> Unit, onGoToActivation: () -> Unit) {
    val colors = LocalIxdevanColors.current
    val scope = rememberCoroutineScope()
    val resolver = LocalContext.current.contentResolver
    // Starts as an empty string until the stored-address flow emits, so the field is briefly
    // empty.
    val savedUrl by vm.repo.prefs.serverBaseUrl.collectAsState(initial = "")
    // Refilled from the stored address whenever it is loaded or saved.
    var url by remember(savedUrl) { mutableStateOf(savedUrl) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var doneMsg by remember { mutableStateOf<String?>(null) }

    // A cancelled picker returns null and nothing is written or read.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        if (uri != null) scope.launch {
            // The export covers the workspace that is active when the picker returns, read from
            // the view model at that moment.
            val json = vm.repo.exportLocalBackupJson(vm.activeWorkspaceId.value)
            // The text is written as UTF-8 bytes and use closes the stream afterwards; when the
            // resolver gives no stream, nothing is written.
            withContext(Dispatchers.IO) { resolver.openOutputStream(uri)?.use { it.write(json.toByteArray()) } }
            errorMsg = null; doneMsg = "تم حفظ النسخة الاحتياطية"
        }
    }
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch {
            // A missing stream becomes an empty string through orEmpty, and that text goes to the
            // import like any file content.
            val text = withContext(Dispatchers.IO) { resolver.openInputStream(uri)?.use { it.readBytes().decodeToString() }.orEmpty() }
            // Success shows a done line; every other outcome shows its message or reason in the
            // banner.
            when (val result = vm.repo.importLocalBackupJson(text)) {
                is SaveOutcome.Success -> { errorMsg = null; doneMsg = "تم استيراد النسخة الاحتياطية" }
                is SaveOutcome.Error -> { doneMsg = null; errorMsg = result.message }
                is SaveOutcome.NeedsConfirmation -> { doneMsg = null; errorMsg = result.message }
                is SaveOutcome.RequiresProLock -> { doneMsg = null; errorMsg = result.reason }
            }
        }
    }

    Scaffold(topBar = {
        IxdevanTopAppBar(title = { Text("الإعدادات", color = colors.onPrimary, fontWeight = FontWeight.Bold) }, navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "عودة", tint = colors.onPrimary) } }, colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.primary))
    }, containerColor = colors.background) { innerPadding ->
        Column(modifier = Modifier.fillMaxSize().padding(innerPadding).background(colors.background).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The banner's dismiss clears only errorMsg; the done line stays until the next
            // action.
            DialogErrorBanner(errorMsg) { errorMsg = null }
            doneMsg?.let { Text(it, color = colors.primary, fontWeight = FontWeight.Bold) }
            Text("الخادم", color = colors.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            IxdevanTextField(url, { url = it }, Modifier.fillMaxWidth(), { Text("عنوان الخادم") }, singleLine = true)
            // The text is stored as typed, with no trimming or checking here.
            IxdevanOutlinedButton(onClick = {
                scope.launch { vm.repo.prefs.setServerBaseUrl(url); errorMsg = null; doneMsg = "تم حفظ عنوان الخادم" }
            }, modifier = Modifier.fillMaxWidth()) { Text("حفظ العنوان") }
            IxdevanButton(onClick = {
                scope.launch {
                    // Failure carries a ready-made userMessage for the banner.
                    when (val result = vm.syncNow()) {
                        is ServerResult.Success -> { errorMsg = null; doneMsg = "تمت المزامنة بنجاح" }
                        is ServerResult.Failure -> { doneMsg = null; errorMsg = result.userMessage }
                    }
                }
            }, modifier = Modifier.fillMaxWidth()) { Text("مزامنة الآن", fontWeight = FontWeight.Bold) }
            Text("النسخ الاحتياطي", color = colors.primary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            // The string is the file name suggested to the create-document picker.
            IxdevanOutlinedButton(onClick = { exportLauncher.launch("eaonye-backup.json") }, modifier = Modifier.fillMaxWidth()) { Text("تصدير نسخة احتياطية") }
            // The picker is limited to files of the application/json type.
            IxdevanOutlinedButton(onClick = { importLauncher.launch(arrayOf("application/json")) }, modifier = Modifier.fillMaxWidth()) { Text("استيراد نسخة احتياطية") }
            // Navigates without changing any settings.
            IxdevanOutlinedButton(onClick = onGoToActivation, modifier = Modifier.fillMaxWidth()) { Text("الانتقال إلى التفعيل") }
        }
    }
}
