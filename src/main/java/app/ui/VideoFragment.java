package app.ui;

/**
 * The start overlay as a splash video: the same timed splash, reporting its finish.
 */
public class VideoFragment extends AdFragment {
}
