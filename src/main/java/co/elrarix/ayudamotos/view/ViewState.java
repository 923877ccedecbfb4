package co.elrarix.ayudamotos.view;

/**
 * Which of the four containers a screen is showing: its content, a progress, an offline message
 * or an empty message.
 */
public enum ViewState {
    CONTENT, PROGRESS, OFFLINE, EMPTY
}
