package com.obdevel.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obdevel.study.utils.Constants;
import com.obdevel.study.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** The tests' way to the backend stand-in: started once per JVM, reached through the app's own setting. */
public class Stand {

	static synchronized void choosePort() throws IOException {
		// A port that is already set is kept, so every caller in this JVM uses the same one.
		if (System.getProperty("study.port") != null)
			return;
		// Port 0 lets the system pick a free port. The socket is closed so the backend can bind to
		// it.
		ServerSocket socket = new ServerSocket(0);
		System.setProperty("study.host", "http://127.0.0.1");
		System.setProperty("study.port", String.valueOf(socket.getLocalPort()));
		socket.close();
	}

	/** The running stand-in, started on the port of the backend setting. */
	public static Backend backend() {
		try {
			choosePort();
			return Backend.start(Integer.parseInt(System.getProperty("study.port")));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the main looper (where Volley and the stand-ins deliver) until the condition holds; its clock moves on with
	 * each round, so delayed deliveries (Volley's image batches) arrive too.
	 */
	public static void waitFor(BooleanSupplier condition) {
		// Gives up after 15 seconds of real time.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Moves the main looper's clock on by 10 ms each round, so delayed messages come due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				// The real sleep gives background threads time to deliver.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The text a TextView of a screen or of a list row shows. */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the latest toast shows the text, then forgets the toasts shown so far. */
	public static void assertToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Reset so a later assertToast cannot match a toast that was already checked.
		ShadowToast.reset();
	}

	public static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Types the text into the field, which keeps the focus as the user's field does. */
	public static void type(Activity a, int id, String text) {
		EditText e = (EditText) a.findViewById(id);
		e.setText(text);
		shadowOf(a).setCurrentFocus(e);
	}

	/** A photo file of one colour, as a camera, the gallery or the crop screen leaves it. */
	public static File photo(File f) throws IOException {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366AA);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/** Waits for the screen to start its next activity, which must be of the given class. */
	public static Intent waitForActivity(Activity a, Class<?> target) {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent intent = shadowOf(a).getNextStartedActivity();
		// Only the class name of the started component is compared.
		assertEquals(target.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** One action on the stand-in, sent as the app sends a POST: c, a and form parameters. */
	public static JSONObject call(String c, String a, String... keyValues) {
		backend();
		try {
			StringBuilder form = new StringBuilder("c=" + c + "&a=" + a);
			// Values are URL-encoded as UTF-8, but c, a and the keys are not. keyValues must hold
			// key and value pairs.
			for (int i = 0; i < keyValues.length; i += 2)
				form.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			HttpURLConnection http = (HttpURLConnection) new URL(Constants.HOST + ":" + Constants.PORT + Constants.PAGE)
					.openConnection();
			http.setDoOutput(true);
			OutputStream out = http.getOutputStream();
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
			JSONObject answer = JSON.parseObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			http.disconnect();
			return answer;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Signs the user in as the app does after LOGIN: registers the account on the stand-in the first time, logs it in,
	 * and stores the session with the app's Utils. Returns the login answer (member and study).
	 */
	public static JSONObject login(String username) {
		// The account is registered only when the store lacks the username. Register and login use
		// the same password.
		if (backend().store.byUsername(username) == null)
			call("user", "register", "username", username, "password", "secret1");
		JSONObject answer = call("user", "login", "username", username, "password", "secret1");
		Context context = RuntimeEnvironment.getApplication();
		JSONObject member = answer.getJSONObject("member");
		Utils.saveUserInfo(context, "studyId", answer.getJSONObject("study").getString("studyId"));
		Utils.saveUserInfo(context, "token", member.getString("token"));
		Utils.saveUserInfo(context, "uid", member.getString("uid"));
		Utils.saveUserInfo(context, "nickname", member.getString("nickname"));
		return answer;
	}
}
