package pearl.video.reverse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The progress wheel view that ConvertActivity declares; it draws nothing of its own.
 */
public class ProgressWheel extends View {

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
