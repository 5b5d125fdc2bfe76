package com.dravatia.colorpicker;

/**
 * Handed to a ColorPickerDialog by its owner; the dialog calls nothing of it.
 */
public interface ColorPickerCallback {
}
