/*
 * Factory that hands out MediaPlayerImpl instances bound to the application context; create is
 * shorthand for the constructor.
 */
package media.player;

import android.content.Context;

public class PlayerFactory extends AbstractPlayerFactory {
    public Context appContext;

    public PlayerFactory(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static PlayerFactory create(Context context) {
        return new PlayerFactory(context);
    }

    @Override
    public BasePlayer createPlayer() {
        // Returns a new player on every call.
        return new MediaPlayerImpl(appContext);
    }
}
