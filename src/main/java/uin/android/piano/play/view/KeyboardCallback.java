/*
 * Four callbacks for touched, checked and recorded key lists, and for surface creation.
 */
package uin.android.piano.play.view;

import java.util.List;

public interface KeyboardCallback {
    public void OnTouchedKeboard(List<String> keys);
    public void OnCheckKeys(List<String> selectKeys);
    public void OnRecordKey(List<String> keys);
    public void OnSurfaceCreated();
}
