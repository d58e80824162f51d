/*
 * Shows and edits the signed-in user's profile, the theme choice and the business verification
 * flow, and offers history and sign-out. Profile and theme are read from the repository's flows,
 * so changes saved through the repository redraw this screen. Editing state, upload progress and
 * messages are remembered local state, lost when the screen leaves composition. Network work runs
 * in coroutines from rememberCoroutineScope, which pass the state holders to helper functions.
 */
package com.welvetec.app.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.welvetec.app.data.ApiMarketplaceRepository
import com.welvetec.app.ui.LocalStrings
import com.welvetec.app.ui.common.AppCard
import com.welvetec.app.ui.common.SectionTitle
import kotlinx.coroutines.launch

/**
 * Offered as chips; the first is preselected.
 */
private val businessTypes = listOf("Agency", "Hotel", "Hostel", "Developer", "Other")

@Composable
fun AccountScreen(repository: ApiMarketplaceRepository, onOpenHistory: () -> Unit) {
    val strings = LocalStrings.current
    val scope = rememberCoroutineScope()
    // Collected with lifecycle awareness, so updates to the stored session redraw the profile
    // while the screen is at least started.
    val session by repository.session.collectAsStateWithLifecycle()
    val themeMode by repository.themeMode.collectAsStateWithLifecycle()
    val user = session.user
    val editingName = remember { mutableStateOf(false) }
    val nameDraft = remember { mutableStateOf("") }
    // saving disables Save while a name update runs; message is shown in the error colour under
    // the profile.
    val saving = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("") }
    val showBizFlow = remember { mutableStateOf(false) }
    val bizName = remember { mutableStateOf("") }
    val bizType = remember { mutableStateOf(businessTypes.first()) }
    val bizDocUrl = remember { mutableStateOf("") }
    // bizUploading and bizSubmitting gate the document and Submit buttons, so a submit cannot
    // start during an upload.
    val bizUploading = remember { mutableStateOf(false) }
    val bizSubmitting = remember { mutableStateOf(false) }
    val bizMessage = remember { mutableStateOf("") }
    // GetContent gives null when the picker is cancelled, and then nothing is uploaded.
    val pickDoc = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch { uploadBusinessDoc(bizUploading, bizMessage, repository, uri, bizDocUrl) }
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        AppCard {
            Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Either the text field with Save, or the name with an edit icon.
                if (editingName.value) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(nameDraft.value, { nameDraft.value = it }, Modifier.weight(1f), label = { Text("Display name") }, singleLine = true)
                        // Closing drops the edit and clears any message.
                        IconButton(onClick = { editingName.value = false; message.value = "" }, content = accountCloseIcon)
                    }
                    Button(onClick = { scope.launch { updateDisplayName(saving, repository, nameDraft, editingName, message) } }, enabled = !saving.value) { Text("Save") }
                } else {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(user.displayName, style = MaterialTheme.typography.titleLarge)
                        // Seeds the draft with the current name each time editing opens.
                        IconButton(onClick = { nameDraft.value = user.displayName; editingName.value = true }, content = accountEditNameIcon)
                    }
                }
                if (message.value.isNotBlank()) Text(message.value, color = MaterialTheme.colorScheme.error)
                Text(user.email, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(user.phone, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }

        SectionTitle("Theme")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each chip saves the mode through the repository; the selected chip comes back from
            // the themeMode flow, not local state.
            listOf("system" to "System", "light" to "Light", "dark" to "Dark").forEach { (mode, label) ->
                FilterChip(selected = themeMode == mode, onClick = { repository.setThemeMode(mode) }, label = { Text(label) })
            }
        }

        SectionTitle("Business")
        // Verified users see their business; others see the form once opened, or the button that
        // opens it.
        if (user.businessVerified) {
            BusinessName("${user.businessName} · ${user.businessType}", verified = true)
        } else if (showBizFlow.value) {
            AppCard {
                Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(bizName.value, { bizName.value = it }, Modifier.weight(1f), label = { Text("Business name") }, singleLine = true)
                        IconButton(onClick = { showBizFlow.value = false }, content = accountCloseIcon)
                    }
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        businessTypes.forEach { type ->
                            FilterChip(selected = bizType.value == type, onClick = { bizType.value = type }, label = { Text(type) })
                        }
                    }
                    OutlinedButton(onClick = { pickDoc.launch("*/*") }, enabled = !bizUploading.value) {
                        Text(if (bizUploading.value) "Uploading…" else if (bizDocUrl.value.isBlank()) "Pick document" else "Document added")
                    }
                    // Disabled while an upload or a submit is running.
                    Button(
                        onClick = { scope.launch { submitBusinessVerification(bizSubmitting, bizMessage, repository, bizName, bizType, bizDocUrl, showBizFlow) } },
                        enabled = !bizSubmitting.value && !bizUploading.value,
                    ) { Text("Submit") }
                }
            }
        } else {
            OutlinedButton(onClick = { showBizFlow.value = true }) { Text("Verify business") }
        }
        // Kept outside the form so a message stays visible after the flow closes.
        if (bizMessage.value.isNotBlank()) Text(bizMessage.value, color = MaterialTheme.colorScheme.onSurfaceVariant)

        OutlinedButton(onClick = onOpenHistory, modifier = Modifier.fillMaxWidth()) { Text(strings.history) }
        // Replaces the stored session with an empty one, which every collector of session sees.
        TextButton(onClick = { repository.signOut() }, modifier = Modifier.fillMaxWidth()) { Text("Sign out") }
    }
}
