/*
 * Settings screen that reads the user's profile from the site on each resume and writes changes
 * back one request at a time. Name and status message are edited in a shared dialog whose tag
 * picks the request; status and language use list dialogs whose listeners get this fragment. The
 * avatar is read from a picked image on the UI thread, uploaded by a worker thread with a raw HTTP
 * form post, and reported back through a handler that shows the image only after the site accepts
 * it.
 */
package com.solberix.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solberix.activities.BroadcastMessageActivity;
import com.solberix.activities.InviteViaSmsActivity;
import com.solberix.activities.UnblockuserActivity;
import com.solberix.activities.WallpaperActivity;
import com.solberix.custom.CustomAlertDialogHelper;
import com.solberix.factories.LocalStorageFactory;
import com.solberix.factories.URLFactory;
import com.solberix.helpers.PreferenceHelper;
import com.solberix.helpers.VolleyHelper;
import com.solberix.interfaces.CometchatCallbacks;
import com.solberix.interfaces.OnAlertDialogButtonClickListener;
import com.solberix.interfaces.VolleyAjaxCallbacks;
import com.solberix.utils.Logger;
import com.solberix.utils.SessionData;
import com.wespeek.chat.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Locale;

/**
 * The signed-in user's settings, a tab of the home screen: avatar, name, status message, status,
 * the language that messages are translated to and the chat wallpaper; and the ways to the
 * blocked users, a broadcast message and an invitation by SMS.
 */
public class SettingsFragment extends Fragment implements OnAlertDialogButtonClickListener {
	/** The statuses a user can choose, as the site names them (their labels: R.array.status_names). */
	static final String[] STATUSES = { "available", "away", "busy", "invisible" };
	/**
	 * Request code for the image picker; NAME_DIALOG shares the value 1 but tags dialogs, a
	 * separate space from request codes.
	 */
	static final int PICK_AVATAR = 1;
	private static final int NAME_DIALOG = 1;
	private static final int STATUS_MESSAGE_DIALOG = 2;

	/** Codes of the languages that messages can be translated to. */
	String[] languages;
	/**
	 * These views are set in onCreateView and are read by the callbacks below, so none of those
	 * callbacks may run before it.
	 */
	TextView userNameView;
	TextView statusMessageView;
	private TextView statusView;
	private TextView languageView;
	private ImageView avatarView;
	private ImageView wallpaperView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		languages = getResources().getStringArray(R.array.languages);
		userNameView = (TextView) view.findViewById(R.id.settingsName);
		statusMessageView = (TextView) view.findViewById(R.id.settingsStatusMessage);
		statusView = (TextView) view.findViewById(R.id.settingsStatus);
		languageView = (TextView) view.findViewById(R.id.settingsLanguage);
		avatarView = (ImageView) view.findViewById(R.id.settingsAvatar);
		wallpaperView = (ImageView) view.findViewById(R.id.settingsWallpaper);
		// The current text view is handed over so the dialog starts with what is shown.
		view.findViewById(R.id.nameRow).setOnClickListener(v -> editText(NAME_DIALOG, R.string.settings_name, userNameView));
		view.findViewById(R.id.statusMessageRow).setOnClickListener(v -> editText(STATUS_MESSAGE_DIALOG, R.string.settings_status_message, statusMessageView));
		// The listener gets STATUSES, so the order of R.array.status_names must match it index by
		// index.
		view.findViewById(R.id.statusRow).setOnClickListener(v -> new AlertDialog.Builder(getActivity())
				.setTitle(R.string.settings_status)
				.setItems(R.array.status_names, new StatusSelectListener(this, STATUSES))
				.setNegativeButton(R.string.action_cancel, new CancelClickListener(this)).show());
		view.findViewById(R.id.languageRow).setOnClickListener(v -> chooseLanguage());
		// The picked image comes back to onActivityResult under PICK_AVATAR.
		avatarView.setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_AVATAR));
		open(view, R.id.wallpaperRow, WallpaperActivity.class);
		open(view, R.id.blockedUsersRow, UnblockuserActivity.class);
		open(view, R.id.broadcastRow, BroadcastMessageActivity.class);
		open(view, R.id.inviteRow, InviteViaSmsActivity.class);
		return view;
	}

	private void open(View view, int rowId, final Class<? extends Activity> screen) {
		view.findViewById(rowId).setOnClickListener(v -> startActivity(new Intent(getActivity(), screen)));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so values saved while another screen was open show on return.
		showLanguage();
		String wallpaper = PreferenceHelper.get("CHAT_WALLPAPER");
		// Resource 0 names no drawable, so an empty preference or a name getIdentifier can't find
		// leaves the view without a wallpaper.
		wallpaperView.setImageResource(wallpaper.isEmpty() ? 0
				: getResources().getIdentifier(wallpaper, "drawable", getActivity().getPackageName()));
		loadProfile();
	}

	/** Shows the user's profile as the site has it. */
	private void loadProfile() {
		new VolleyHelper(getActivity(), URLFactory.getProfileURL(), new VolleyAjaxCallbacks() {
			@Override
			public void successCallback(String response) {
				try {
					JSONObject profile = new JSONObject(response);
					userNameView.setText(profile.getString("name"));
					statusMessageView.setText(profile.getString("status_message"));
					updateStatus(profile.getString("status"));
					SessionData.getInstance().setName(profile.getString("name"));
					SessionData.getInstance().setAvatarLink(profile.getString("avatar"));
					showAvatar(profile.getString("avatar"));
				} catch (JSONException e) {
					// An answer missing a field counts as a failure and is only logged; fields
					// already set before the missing one stay shown.
					failCallback(response, false);
				}
			}

			@Override
			public void failCallback(String response, boolean isHttpErrorCode) {
				Logger.error("Profile not loaded: " + response);
			}
		}).sendAjax();
	}

	private void showAvatar(String link) {
		// An empty link shows the default avatar; otherwise the default is the placeholder while
		// the image loads.
		if (link.isEmpty()) {
			avatarView.setImageResource(R.drawable.default_avatar);
		} else {
			LocalStorageFactory.getPicassoInstance().load(link).placeholder(R.drawable.default_avatar).into(avatarView);
		}
	}

	/** Shows the status by its label. */
	void updateStatus(String status) {
		// For example "away" gives index 1 and the second label; an unknown value such as
		// "offline" gives -1 and is shown as it came.
		int index = Arrays.asList(STATUSES).indexOf(status);
		statusView.setText(index < 0 ? status : getResources().getStringArray(R.array.status_names)[index]);
	}

	private void showLanguage() {
		String language = PreferenceHelper.get("SELECTED_LANGUAGE_ONO");
		// For example the code "de" shows as "German"; no saved code shows an empty label.
		languageView.setText(language.isEmpty() ? "" : new Locale(language).getDisplayLanguage(Locale.ENGLISH));
	}

	private void chooseLanguage() {
		// Names are built at the same indexes as languages, so the tapped item's position also
		// indexes the code.
		String[] names = new String[languages.length];
		for (int i = 0; i < languages.length; i++) {
			names[i] = new Locale(languages[i]).getDisplayLanguage(Locale.ENGLISH);
		}
		// The dismiss listener re-reads the saved language whenever the dialog closes, by a pick
		// or by cancel.
		new AlertDialog.Builder(getActivity()).setTitle(R.string.settings_language)
				.setItems(names, new LanguageSelectListener(this))
				.setNegativeButton(R.string.action_cancel, new DismissClickListener(this))
				.setOnDismissListener(dialog -> showLanguage()).show();
	}

	/** Asks for a new name or status message; the dialog stays until the site has taken it. */
	private void editText(int tag, int title, TextView current) {
		EditText input = new EditText(getActivity());
		input.setText(current.getText());
		new CustomAlertDialogHelper(getActivity(), getString(title), input, getString(R.string.action_save), "",
				getString(R.string.action_cancel), this, tag);
	}

	@Override
	public void onButtonClick(AlertDialog dialog, View view, int buttonId, int tag) {
		// Any button but Save just closes the dialog.
		if (buttonId != AlertDialog.BUTTON_POSITIVE) {
			dialog.dismiss();
			return;
		}
		EditText input = (EditText) view;
		String text = input.getText().toString().trim();
		VolleyHelper request;
		if (tag == NAME_DIALOG) {
			// An empty name keeps the dialog open with an error; an empty status message is still
			// sent.
			if (text.isEmpty()) {
				input.setError(getString(R.string.name_empty));
				return;
			}
			// The callback gets the dialog and the new text, so the dialog can close once the site
			// answers.
			request = new VolleyHelper(getActivity(), URLFactory.getChangeNameURL(), new NameChangeCallback(this, text, dialog));
			request.addNameValuePair("name", text);
		} else {
			request = new VolleyHelper(getActivity(), URLFactory.getStatusMessageURL(), new StatusMessageCallback(this, text, dialog));
			request.addNameValuePair("statusmessage", text);
		}
		request.sendAjax();
	}

	/** Uploads the picked image as the avatar; it shows once the site has taken it. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PICK_AVATAR || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		final byte[] image;
		// Any RuntimeException is caught along with IOException, so any failure to read the image
		// ends in the same toast.
		try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData())) {
			image = readAll(in);
		} catch (IOException | RuntimeException e) {
			Toast.makeText(getActivity(), R.string.avatar_failed, Toast.LENGTH_LONG).show();
			return;
		}
		// Success decodes the bytes already read, so the shown avatar needs no second download.
		final Handler handler = new AvatarChangeHandler(this, new CometchatCallbacks() {
			@Override
			public void successCallback() {
				avatarView.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
			}

			@Override
			public void failCallback() {
				Toast.makeText(getActivity(), R.string.avatar_failed, Toast.LENGTH_LONG).show();
			}
		});
		// The session is read here and handed in, so the worker thread touches only values passed
		// to it.
		final String session = PreferenceHelper.get("BASE_DATA");
		new Thread(() -> upload(image, session, handler)).start();
	}

	/** Posts the image (base64) to the site; the handler gets the HTTP status and the answer. */
	private static void upload(byte[] image, String session, Handler handler) {
		// If an IOException ends the upload, status stays 0 and answer empty, and the handler is
		// still sent that message.
		int status = 0;
		String answer = "";
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(URLFactory.getAvatarUploadURL()).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The image is base64 without line breaks and then URL-encoded, since base64's plus,
			// slash and equals signs are reserved in a form; 3 bytes become 4 characters before
			// encoding.
			String form = "basedata=" + URLEncoder.encode(session, "UTF-8") + "&avatar="
					+ URLEncoder.encode(Base64.encodeToString(image, Base64.NO_WRAP), "UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
			status = connection.getResponseCode();
			// Answers of 400 and above are read from the error stream, which may be null, giving
			// an empty answer.
			try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
				answer = in == null ? "" : new String(readAll(in), "UTF-8");
			}
		} catch (IOException e) {
			Logger.error("Avatar not uploaded: " + e);
		}
		// The status goes in the message's what field and the answer in its obj field.
		handler.obtainMessage(status, answer).sendToTarget();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Reads until the stream reports its end with -1.
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}
}
