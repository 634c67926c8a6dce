/*
 * Builds the connection settings dialogs in code: a list of saved AI connections, and a form to
 * add, edit or delete one, all read from and written to the given Preferences. show() opens the
 * list, or goes straight to a blank form when nothing is saved yet. From the list, a tap makes
 * that connection active, a long press opens the form for it, and Add New opens a blank form.
 * Connections are matched by name throughout, both for the active marker and for deletes. Each
 * change written to prefs is followed by onConnectionChanged, if one was given, so the caller can
 * refresh.
 */
package com.dordevo.flipperbridge.ui

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.dordevo.flipperbridge.data.AiProvider
import com.dordevo.flipperbridge.data.Preferences
import com.dordevo.flipperbridge.data.SavedConnection

/**
 * Keeps no connection state of its own between calls; each dialog re-reads prefs when it is built,
 * so reopening it always shows the current saved data.
 */
class SettingsDialog(
    private val context: Context,
    private val prefs: Preferences,
    private val onConnectionChanged: (() -> Unit)? = null
) {
    /**
     * The entry point: the list is skipped when it would be empty, because a blank form is then
     * the only useful thing to show.
     */
    fun show() {
        val connections = prefs.savedConnections
        if (connections.isEmpty()) {
            // No connections yet — go straight to add
            showEditDialog(null)
            return
        }
        showConnectionList()
    }

    /**
     * Rebuilds the whole list from prefs.savedConnections on each call, with plain views instead
     * of an adapter, so every connection gets its row, separator and listeners up front.
     */
    private fun showConnectionList() {
        val connections = prefs.savedConnections
        val activeConn = prefs.activeConnection

        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 24, 32, 8)
        }

        // Set once the list dialog is shown, so a row tap or long press can close it
        var listDialog: AlertDialog? = null

        // List each saved connection as a tappable row
        for (conn in connections) {
            // A row counts as active only by name equality; when no connection is active,
            // activeConn is null and every row is drawn as inactive.
            val isActive = conn.name == activeConn?.name

            val row = LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(16, 16, 16, 16)
                if (isActive) setBackgroundColor(0x20FF6600)
            }

            // Active indicator
            val indicator = TextView(context).apply {
                text = if (isActive) "●" else "○"
                textSize = 18f
                setTextColor(if (isActive) 0xFFFF6600.toInt() else 0xFF888888.toInt())
                setPadding(0, 0, 16, 0)
            }
            row.addView(indicator)

            // Name and details
            val infoCol = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            }

            val nameText = TextView(context).apply {
                text = conn.name
                textSize = 16f
                setTypeface(null, Typeface.BOLD)
                setTextColor(0xFFE6EDF3.toInt())
            }
            infoCol.addView(nameText)

            if (conn.description.isNotBlank()) {
                val descText = TextView(context).apply {
                    text = conn.description
                    textSize = 12f
                    setTextColor(0xFF8B949E.toInt())
                }
                infoCol.addView(descText)
            }

            val providerText = TextView(context).apply {
                text = when (conn.provider) {
                    AiProvider.CLAUDE -> "Claude (Anthropic)"
                    AiProvider.GEMINI -> "Gemini (Google)"
                    AiProvider.OPENAI -> "OpenAI"
                    // A custom connection shows its server URL cut to the first 40 characters, so
                    // for example a 55-character URL loses its last 15.
                    AiProvider.CUSTOM -> conn.serverUrl.take(40)
                }
                textSize = 11f
                setTextColor(0xFF58A6FF.toInt())
            }
            infoCol.addView(providerText)

            if (isActive) {
                val activeLabel = TextView(context).apply {
                    text = "ACTIVE"
                    textSize = 10f
                    setTextColor(0xFF3FB950.toInt())
                    setTypeface(null, Typeface.BOLD)
                }
                infoCol.addView(activeLabel)
            }

            row.addView(infoCol)

            // Tap to select and close
            row.setOnClickListener {
                // Only the name is stored to make this connection active; the list is dismissed
                // rather than redrawn, so the new marker appears the next time it opens.
                prefs.activeConnectionName = conn.name
                onConnectionChanged?.invoke()
                Toast.makeText(context, "Switched to ${conn.name}", Toast.LENGTH_SHORT).show()
                listDialog?.dismiss()
            }

            // Long press to edit
            row.setOnLongClickListener {
                // The list closes as the edit dialog opens, since a save or delete would leave its
                // rows out of date.
                listDialog?.dismiss()
                showEditDialog(conn)
                true
            }

            layout.addView(row)

            // Separator
            val sep = View(context).apply {
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
                setBackgroundColor(0xFF30363D.toInt())
            }
            layout.addView(sep)
        }

        // Hint
        val hint = TextView(context).apply {
            text = "Tap to switch  •  Long-press to edit"
            textSize = 12f
            setTextColor(0xFF8B949E.toInt())
            gravity = Gravity.CENTER
            setPadding(0, 16, 0, 8)
        }
        layout.addView(hint)

        // listDialog is assigned only here, after every row's listeners were created; they read it
        // only when tapped, and by then the dialog is showing, so they find it set.
        listDialog = AlertDialog.Builder(context)
            .setTitle("AI Connections")
            .setView(layout)
            .setPositiveButton("Add New") { _, _ -> showEditDialog(null) }
            .setNeutralButton("Debug Log") { _, _ -> DebugLogDialog(context).show() }
            .setNegativeButton("Close", null)
            .show()
    }

    /**
     * One form serves both adding (existing is null) and editing; the fields are prefilled from
     * existing, and nothing reaches prefs until Save or Delete is pressed.
     */
    private fun showEditDialog(existing: SavedConnection?) {
        val isNew = existing == null

        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 32, 48, 16)
        }

        // Name
        addLabel(layout, "Connection Name")
        val nameInput = EditText(context).apply {
            hint = "e.g. Claude Server, Super Ada, Gemini Free"
            setText(existing?.name ?: "")
            setSingleLine(true)
        }
        layout.addView(nameInput)
        addSpacer(layout)

        // Description
        addLabel(layout, "Description (optional)")
        val descInput = EditText(context).apply {
            hint = "e.g. Local 4090 RTX, Free tier, My server"
            setText(existing?.description ?: "")
            setSingleLine(true)
        }
        layout.addView(descInput)
        addSpacer(layout)

        // Provider
        addLabel(layout, "AI Provider")
        val providerSpinner = Spinner(context).apply {
            // Save reads the selection back by position into AiProvider.entries, so these four
            // labels must stay in the same order as the enum's declaration.
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item,
                listOf("Claude (Anthropic)", "Gemini (Google)", "OpenAI", "Custom Server"))
            // The spinner position is the provider's ordinal; a new connection starts at the
            // Custom Server entry.
            setSelection(existing?.provider?.ordinal ?: AiProvider.CUSTOM.ordinal)
        }
        layout.addView(providerSpinner)
        addSpacer(layout)

        // API Key
        val apiKeyLabel = TextView(context).apply {
            text = "API Key"
            textSize = 14f
        }
        layout.addView(apiKeyLabel)
        val apiKeyInput = EditText(context).apply {
            // The password variation masks the key while it is typed and when it is prefilled.
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            hint = "Enter API key"
            setText(existing?.apiKey ?: "")
            setSingleLine(true)
        }
        layout.addView(apiKeyInput)
        addSpacer(layout)

        // Server URL
        val urlLabel = TextView(context).apply {
            text = "Server URL"
            textSize = 14f
        }
        layout.addView(urlLabel)
        val urlInput = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
            hint = "http://10.0.0.99:9000/v1/chat/completions"
            setText(existing?.serverUrl ?: "")
            setSingleLine(true)
        }
        layout.addView(urlInput)
        addSpacer(layout)

        // Model
        val modelLabel = TextView(context).apply {
            text = "Model"
            textSize = 14f
        }
        layout.addView(modelLabel)
        val modelInput = EditText(context).apply {
            hint = "default"
            // A new connection starts with the model text "default", which is also what Save
            // stores when the field is left empty.
            setText(existing?.model ?: "default")
            setSingleLine(true)
        }
        layout.addView(modelInput)

        // Show/hide URL+model based on provider
        providerSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Only Custom Server uses a URL and model, and only there is the API key optional.
                val isCustom = position == AiProvider.CUSTOM.ordinal
                urlLabel.visibility = if (isCustom) View.VISIBLE else View.GONE
                urlInput.visibility = if (isCustom) View.VISIBLE else View.GONE
                modelLabel.visibility = if (isCustom) View.VISIBLE else View.GONE
                modelInput.visibility = if (isCustom) View.VISIBLE else View.GONE
                apiKeyLabel.text = if (isCustom) "API Key (optional)" else "API Key"
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // Trigger initial visibility
        val initPos = existing?.provider?.ordinal ?: AiProvider.CUSTOM.ordinal
        // Applies the same rule as the listener straight away, from the provider's ordinal, so the
        // form is laid out right when first shown instead of waiting on the spinner's callback.
        val isCustom = initPos == AiProvider.CUSTOM.ordinal
        urlLabel.visibility = if (isCustom) View.VISIBLE else View.GONE
        urlInput.visibility = if (isCustom) View.VISIBLE else View.GONE
        modelLabel.visibility = if (isCustom) View.VISIBLE else View.GONE
        modelInput.visibility = if (isCustom) View.VISIBLE else View.GONE
        apiKeyLabel.text = if (isCustom) "API Key (optional)" else "API Key"

        // existing is non-null whenever isNew is false, so the ?. here always finds a name.
        val dialogTitle = if (isNew) "Add Connection" else "Edit: ${existing?.name}"

        val builder = AlertDialog.Builder(context)
            .setTitle(dialogTitle)
            .setView(layout)
            .setPositiveButton("Save") { dialog, _ ->
                val name = nameInput.text.toString().trim()
                // The button dismisses the dialog after this listener, so it is shown again once
                // that has run, with every typed value still in it.
                if (name.isBlank()) {
                    Toast.makeText(context, "Name is required", Toast.LENGTH_SHORT).show()
                    Handler(Looper.getMainLooper()).post { (dialog as AlertDialog).show() }
                    return@setPositiveButton
                }

                // Every field is trimmed before saving; URL and model are stored even for
                // non-custom providers, where they are hidden but keep whatever they held. A model
                // of only spaces trims to empty and is stored as "default".
                val conn = SavedConnection(
                    name = name,
                    description = descInput.text.toString().trim(),
                    provider = AiProvider.entries[providerSpinner.selectedItemPosition],
                    apiKey = apiKeyInput.text.toString().trim(),
                    serverUrl = urlInput.text.toString().trim(),
                    model = modelInput.text.toString().trim().ifEmpty { "default" }
                )

                // If editing and name changed, delete old one
                if (!isNew && existing?.name != name) {
                    // A rename is handled as a delete of the old name plus a save under the new
                    // one. For example, editing "Home" into "Lab" removes "Home" before "Lab" is
                    // saved. The !! cannot fail here because isNew is false.
                    prefs.deleteConnection(existing!!.name)
                }

                prefs.saveConnection(conn)
                // The listener runs only after the connection is stored, so a refresh in the
                // caller sees the saved entry.
                onConnectionChanged?.invoke()
                Toast.makeText(context, "Saved: $name", Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton("Cancel", null)

        // Delete is offered only when editing. It removes the connection by its stored name, not
        // by whatever is currently typed in the name field.
        if (!isNew) {
            builder.setNeutralButton("Delete") { _, _ ->
                prefs.deleteConnection(existing!!.name)
                onConnectionChanged?.invoke()
                Toast.makeText(context, "Deleted: ${existing.name}", Toast.LENGTH_SHORT).show()
            }
        }

        builder.show()
    }

    /**
     * Adds a 14sp caption above the next input, matching the size of the API Key, Server URL and
     * Model labels, which are kept as variables so they can be hidden or relabelled.
     */
    private fun addLabel(layout: LinearLayout, text: String) {
        layout.addView(TextView(context).apply {
            this.text = text
            textSize = 14f
        })
    }

    /**
     * Adds a fixed 16-pixel gap between form sections; the height is in raw pixels, not dp.
     */
    private fun addSpacer(layout: LinearLayout) {
        layout.addView(View(context).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 16)
        })
    }
}
