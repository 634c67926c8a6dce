/*
 * Holds the views of one chat item, looked up once by id so a recycled row needs no further
 * lookups. inflate creates the row and bind finds its views; getRoot returns the row's outer
 * FrameLayout.
 */
package com.dordevo.flipperbridge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.dordevo.flipperbridge.R;

/** View binding of res/layout/item_chat_message.xml, in the form the Android plugin generates. */
public final class ItemChatMessageBinding {
  /**
   * Private; callers reach it through getRoot.
   */
  private final FrameLayout rootView;
  public final LinearLayout messageBubble;
  public final TextView messageContent;
  public final TextView messageRole;
  public final LinearLayout terminalContainer;
  public final View terminalPulse;
  public final ScrollView terminalScroll;
  public final TextView terminalText;

  private ItemChatMessageBinding(FrameLayout rootView, LinearLayout messageBubble,
      TextView messageContent, TextView messageRole, LinearLayout terminalContainer,
      View terminalPulse, ScrollView terminalScroll, TextView terminalText) {
    this.rootView = rootView;
    this.messageBubble = messageBubble;
    this.messageContent = messageContent;
    this.messageRole = messageRole;
    this.terminalContainer = terminalContainer;
    this.terminalPulse = terminalPulse;
    this.terminalScroll = terminalScroll;
    this.terminalText = terminalText;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ItemChatMessageBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated with the parent only for layout parameters. It is added to the parent by hand when
    // attachToParent is set, so that case needs a non-null parent.
    View root = inflater.inflate(R.layout.item_chat_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemChatMessageBinding bind(View rootView) {
    // The cast needs the layout's root to be a FrameLayout. An id not found under the root leaves
    // its field null.
    return new ItemChatMessageBinding((FrameLayout) rootView,
        rootView.findViewById(R.id.message_bubble),
        rootView.findViewById(R.id.message_content),
        rootView.findViewById(R.id.message_role),
        rootView.findViewById(R.id.terminal_container),
        rootView.findViewById(R.id.terminal_pulse),
        rootView.findViewById(R.id.terminal_scroll),
        rootView.findViewById(R.id.terminal_text));
  }
}
