package app.listeners;

/**
 * Host of AudioQualityFragment, which keeps the activity under this type (no call is made through it).
 */
public interface AudioQualityListener {
}
