/*
 * Builds the entry screens: a language choice, an email sign-in or sign-up form, and a phone step
 * that also blocks suspended accounts. The two form screens keep every field in remembered state
 * and run repository calls on a composition-scoped coroutine. While a call runs, a loading flag
 * shows a progress bar and disables the main button. A failed call shows the exception's message,
 * or a fixed fallback, in red text. A successful call only clears the loading flag, because
 * nothing here navigates or reads the result.
 */
package com.welvetec.app.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.unit.dp
import com.welvetec.app.data.ApiMarketplaceRepository
import com.welvetec.app.model.AuthSession
import kotlinx.coroutines.launch

// Nepal first: most users sign up with a Nepali number.
private val countries = listOf(
    Country("Nepal", "🇳🇵", "+977"),
    Country("India", "🇮🇳", "+91"),
    Country("Bangladesh", "🇧🇩", "+880"),
    Country("Bhutan", "🇧🇹", "+975"),
    Country("United States", "🇺🇸", "+1"),
    Country("United Kingdom", "🇬🇧", "+44"),
)

/**
 * Offers two fixed choices and hands the caller a language code, "en" or "ne". The header carries
 * both languages because it appears before any choice is made.
 */
@Composable
fun LanguageScreen(onPick: (String) -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Choose your language / भाषा छान्नुहोस्", style = MaterialTheme.typography.titleLarge)
        Button(onClick = { onPick("en") }, modifier = Modifier.fillMaxWidth()) { Text("English") }
        Button(onClick = { onPick("ne") }, modifier = Modifier.fillMaxWidth()) { Text("नेपाली") }
    }
}

/**
 * One form serves both sign-in and account creation. The creating flag picks the title, the button
 * label, the repository call and whether the display-name field appears.
 */
@Composable
fun AuthScreen(repository: ApiMarketplaceRepository) {
    val scope = rememberCoroutineScope()
    // Starts in sign-in mode and is toggled only by the text button at the bottom.
    val creating = remember { mutableStateOf(false) }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val name = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically)) {
        Text(if (creating.value) "Create account" else "Sign in", style = MaterialTheme.typography.headlineSmall)
        AnimatedVisibility(loading.value, content = authProgressBar)
        OutlinedTextField(email.value, { email.value = it }, Modifier.fillMaxWidth(), label = { Text("Email") }, singleLine = true)
        OutlinedTextField(
            password.value, { password.value = it }, Modifier.fillMaxWidth(), label = { Text("Password") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
        )
        // Shown only while creating. Its text stays in state after switching back to sign-in, but
        // only signUp sends it.
        if (creating.value) OutlinedTextField(name.value, { name.value = it }, Modifier.fillMaxWidth(), label = { Text("Display name") }, singleLine = true)
        if (message.value.isNotBlank()) Text(message.value, color = MaterialTheme.colorScheme.error)
        // Disabled while a call runs, so a second tap cannot start an overlapping request.
        Button(
            onClick = {
                scope.launch {
                    loading.value = true
                    // Cleared before each attempt so an old error does not stay next to a new
                    // result.
                    message.value = ""
                    runCatching {
                        // Email and display name are trimmed but the password is sent as typed, so
                        // leading or trailing spaces in a password count.
                        if (creating.value) repository.signUp(email.value.trim(), password.value, name.value.trim())
                        else repository.signIn(email.value.trim(), password.value)
                    }.onFailure { message.value = it.message ?: "Could not sign in." }
                    // Runs after success and failure alike, because runCatching keeps the failure
                    // from leaving the coroutine.
                    loading.value = false
                }
            },
            enabled = !loading.value,
            modifier = Modifier.fillMaxWidth(),
        ) { Text(if (creating.value) "Create account" else "Sign in") }
        // Switching mode clears the error but keeps email and password, so the user can change
        // modes without retyping.
        TextButton(onClick = { creating.value = !creating.value; message.value = "" }) {
            Text(if (creating.value) "Have an account? Sign in" else "New here? Create an account")
        }
    }
}

/** Stands before the app until the signed-in user has a phone; a suspended user stops here. */
@Composable
fun VerificationGate(session: AuthSession, repository: ApiMarketplaceRepository) {
    val scope = rememberCoroutineScope()
    // Defaults to the first entry of countries. The choice is remembered only for this
    // composition.
    val country = remember { mutableStateOf(countries.first()) }
    val picking = remember { mutableStateOf(false) }
    val number = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("") }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically)) {
        // A suspended user sees no form at all, only this notice and the sign-out button below.
        if (session.user.suspended) {
            Text("Your account is suspended.", style = MaterialTheme.typography.headlineSmall)
            Text("Contact support to restore it.", color = MaterialTheme.colorScheme.onSurfaceVariant)
        } else {
            Text("Add your phone number", style = MaterialTheme.typography.headlineSmall)
            AnimatedVisibility(loading.value, content = authProgressBar)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Box {
                    // Shows the chosen country's flag and dial prefix and opens the menu. Picking
                    // an item or dismissing the menu closes it.
                    OutlinedButton(onClick = { picking.value = true }) { Text("${country.value.flag} ${country.value.dial}") }
                    DropdownMenu(picking.value, { picking.value = false }) {
                        countries.forEach { c ->
                            DropdownMenuItem(text = { Text("${c.flag} ${c.name} ${c.dial}") }, onClick = { country.value = c; picking.value = false })
                        }
                    }
                }
                // Every non-digit is dropped as it is typed, so pasting "12-34 5" stores "12345".
                // The phone keyboard type alone would not stop such characters.
                OutlinedTextField(
                    number.value, { number.value = it.filter(Char::isDigit) }, Modifier.weight(1f), label = { Text("Phone number") },
                    singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                )
            }
            if (message.value.isNotBlank()) Text(message.value, color = MaterialTheme.colorScheme.error)
            // A blank number is caught before any coroutine starts, so no request is sent and the
            // message is set at once.
            Button(
                onClick = {
                    if (number.value.isBlank()) message.value = "Enter your phone number." else scope.launch {
                        loading.value = true
                        message.value = ""
                        // The saved number is the dial prefix followed directly by the digits, so
                        // "+977" and "12345" give "+97712345".
                        runCatching { repository.savePhone(country.value.dial + number.value) }
                            .onFailure { message.value = it.message ?: "Could not save your phone." }
                        loading.value = false
                    }
                },
                enabled = !loading.value,
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Continue") }
        }
        // Sits outside the suspended branch, so sign-out is offered in both states. It is called
        // straight from the click, with no coroutine.
        TextButton(onClick = { repository.signOut() }) { Text("Sign out") }
    }
}
