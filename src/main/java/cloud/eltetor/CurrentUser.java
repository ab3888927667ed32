package cloud.eltetor;

import cloud.eltetor.internal.GCGson;
import cloud.eltetor.internal.GCHTTP;
import cloud.eltetor.internal.logger;

import com.calderix.CaldeRix;
import com.calderix.event.UpdateUserEvent;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * The signed-in user, as the back end last answered.
 */
public class CurrentUser extends User {
	/** Takes the back end's answer for /users/me/, then tells the game. */
	public void update() {
		GCHTTP.post("/users/me/", "null", new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				User user = GCGson.get().fromJson(response, User.class);
				id = user.id;
				name = user.name;
				created = user.created;
				image = user.image;
				services = user.services;
				CaldeRix.dispatchEvent(new UpdateUserEvent(CurrentUser.this));
			}

			@Override
			public void onFailure(Throwable e, String response) {
				logger.log("Failed to update the current user:", e, response);
			}
		});
	}

	public String toJSON() {
		return GCGson.get().toJson(this);
	}
}
