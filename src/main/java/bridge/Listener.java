/*
 * A callback handed the extras bundle when its owner is created.
 */
package bridge;

import android.os.Bundle;

public interface Listener {
	void onCreate(Bundle extras);
}
