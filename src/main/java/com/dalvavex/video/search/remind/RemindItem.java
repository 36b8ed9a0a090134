/*
 * Wraps one suggestion string in a public, mutable field.
 */
package com.dalvavex.video.search.remind;

public class RemindItem {
    public String text;

    public RemindItem(String text) {
        this.text = text;
    }
}
