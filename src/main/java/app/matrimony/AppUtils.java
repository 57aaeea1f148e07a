/*
 * Static helpers shared across screens: date and age text, distance from a stored location, app
 * preferences, snackbars and dialogs, Glide image loading, notifications, and a date picker. Every
 * preference helper reads or writes the same private "MyPrefsFile" store. Keys such as
 * "fd_user_id" and the stored latitude and longitude therefore tie getDistanceKm and
 * sendNotification to values saved elsewhere. Dialog, snackbar and progress helpers act on views
 * and windows of the passed Activity or Context, so they belong on the UI thread. The nested
 * DatePickerFragment writes a picked date back into an EditText.
 */
package app.matrimony;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.icu.text.SimpleDateFormat;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.RequestBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import in.welnoren.friendly.R;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import model.NotificationData;
import push.PushNotification;

public class AppUtils {
	public static int profileListMode =0;

	/**
	 * milliSeconds must be decimal epoch milliseconds; text that is not a long makes parseLong
	 * throw NumberFormatException. dateFormat takes Android DateFormat pattern letters, for
	 * example "dd-MM-yyyy".
	 */
	public static String formatDate( String milliSeconds , String dateFormat) 	{
		return DateFormat.format(dateFormat, Long.parseLong(milliSeconds)).toString();
	}

	/**
	 * Turns a "yyyy-MM-dd'T'HH:mm:ss" timestamp, read in the device time zone, into coarse English
	 * such as "3 Hours Ago". Text that fails to parse yields "Recently".
	 */
	public static String getTimeAgo(String time) {
		String out = time;
		try {
			// The ICU SimpleDateFormat needs API 24, so on older devices the input string is
			// returned unchanged.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				Date inTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(time);
				Date curDate = new Date();
				long diffInMillis = curDate.getTime() - inTime.getTime();
				long second = TimeUnit.MILLISECONDS.toSeconds(diffInMillis);
				long minute = TimeUnit.MILLISECONDS.toMinutes(diffInMillis);
				long hour = TimeUnit.MILLISECONDS.toHours(diffInMillis);
				long day = TimeUnit.MILLISECONDS.toDays(diffInMillis);
				// Checks run from the finest unit upward. The final hours branch is reached only
				// when at least an hour but less than a day has passed, because the hour >= 24
				// test comes first.
				if (second < 60) {
					out = (second) + " Seconds Ago";
				} else if (minute < 60) {
					out = minute + " Minutes Ago";

				} else if (hour >= 24) {
					// Weeks, months and years use fixed 7, 30 and 360 day units with integer
					// division. For example, 10 days gives "1 Week Ago", 45 days gives "1 Months
					// Ago" and 400 days gives "1 Years Ago"; 6 days stays "6 Days Ago".
					if(day>=7){
						if(day>360)
						out =  day/360 + " Years Ago";
						else if(day>30) {
							out =  day/30 + " Months Ago";
						}
						else
							out =  day/7 + " Week Ago";
					}else{
						out =  day + " Days Ago";
					}

				} else {
					out =  hour + " Hours Ago";
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
			out = "Recently";
		}

		return out;
	}

	/**
	 * Straight-line distance from the location saved in preferences to the given point, rounded to
	 * whole kilometres: 12,600 m becomes 12.6, formatted as "13kms". Both preference values must
	 * hold numbers, since their empty default makes parseDouble throw NumberFormatException.
	 */
	public static String getDistanceKm(Context ctx,Double latitude,Double longitude){
		Location myLocation = new Location("myLoc");
		myLocation.setLatitude(Double.parseDouble(getStringPref(ctx,"fd_loc_latitude","")));
		myLocation.setLongitude(Double.parseDouble(getStringPref(ctx,"fd_loc_longitude","")));

		Location userLocation = new Location("userLoc");
		userLocation.setLatitude(latitude);
		userLocation.setLongitude(longitude);
		return String.format("%.0f",(myLocation.distanceTo(userLocation)/1000.0))+"kms";
	}

	/**
	 * month is one-based (1 = January); Calendar.set counts from 0, hence month - 1. A birthday later in
	 * the year than today lowers the year difference by one.
	 */
	public static int calculateAge(int year,int month,int day) {
		Calendar today = Calendar.getInstance();
		Calendar birthday = Calendar.getInstance();
		birthday.set(year,month - 1,day);
		int age = today.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
		// Month times 32 plus day orders dates within a year because no day exceeds 31. With today
		// 5 March (2*32+5=69) and a birthday on 1 April (3*32+1=97), 69 < 97, so that birthday has
		// not come yet and age drops by one.
		if(today.get(Calendar.MONTH) * 32 + today.get(Calendar.DAY_OF_MONTH) < birthday.get(Calendar.MONTH) * 32 + birthday.get(Calendar.DAY_OF_MONTH)){
			age--;
		}
		return age;
	}

	/**
	 * Reads versionName from the package manager and also stores it under "ver_name". A failed
	 * lookup returns and stores the empty string, and a null versionName becomes the text "null"
	 * through String.valueOf.
	 */
	public static String getAppVersion(Context ctx){
		String versionName = "";
		PackageManager manager = ctx.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
			versionName = String.valueOf(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		AppUtils.setStringPref(ctx,"ver_name",versionName);
		return versionName;
	}

	public static String getRandomQuote(){
		String[] quotes = {
				"\"A perfect marriage is just two imperfect people who refuse to give up on each other.\" – Unknown",
				"\"To love is nothing. To be loved is something. But to be loved by the person you love is everything.\" – Unknown",
				"\"Marriage, ultimately, is the practice of becoming passionate friends.\" – Harville Hendrix",
				"\"A good marriage is the union of two good forgivers.\" – Ruth Bell Graham",
				"\"Happy is the man who finds a true friend, and far happier is he who finds that true friend in his wife.\" – Franz Schubert",
				"\"It's amazing how one day someone walks into your life, and you cannot remember how you ever lived without them.\" – Unknown",
				"\"A happy marriage is a long conversation which always seems too short.\" – Andre Maurois",
				"\"Marriage is the most natural state of man, and the state in which you will find solid happiness.\" –  Benjamin Frank",
				"\"The difference between an ordinary marriage and an extraordinary marriage is in giving just a little extra every day, as often as possible, for as long as we both shall live.\" – Fawn Weaver",
				"\"A successful marriage requires falling in love many times, always with the same person.\" – Mignon McLaughlin",
				"\"Marriage is not about age; it's about finding the right person.\" – Sophia Bush",
		};
		Random rand = new Random();
		// The bound 11 equals the number of quotes. Adding quotes means changing this number so
		// they can be picked; removing quotes makes out-of-range picks throw
		// ArrayIndexOutOfBoundsException.
		int randomNum = rand.nextInt(11);
		System.out.println();
		return quotes[randomNum];
	}

	/**
	 * value is returned when key is absent. A value of another type stored under the same key
	 * makes SharedPreferences throw ClassCastException.
	 */
	public static String getStringPref(Context ctx,String key,String value) {
		SharedPreferences pref = ctx.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		return pref.getString(key, value);

	}

	/**
	 * value is unboxed, so a null default throws NullPointerException.
	 */
	public static Boolean getBooleanPref(Context ctx,String key,Boolean value) {
		SharedPreferences pref = ctx.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		return pref.getBoolean(key, value);

	}

	public static int getIntPref(Context ctx,String key,int value) {
		SharedPreferences pref = ctx.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		return pref.getInt(key, value);

	}

	/**
	 * apply() updates the in-memory store at once and writes to disk in the background, so a read
	 * right after this call already sees the new value.
	 */
	public static void setStringPref(Context ctx,String key,String value) {
		SharedPreferences pref = ctx.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key,value);
		editor.apply();
	}

	public static void setBooleanPref(Context ctx,String key,boolean value) {
		ctx.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
	}

	public static void setIntPref(Context ctx,String key,int value) {
		SharedPreferences pref = ctx.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key,value);
		editor.apply();
	}

	public static boolean isValidEmail(CharSequence target) {
		// Null or empty input gives false; otherwise the whole text must match the platform email
		// pattern.
		return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	public static void showErrorSnackbar(final Activity ctx, VolleyError error) {
		// A null error shows nothing. Otherwise the first instanceof branch that matches picks the
		// message, so the order of these checks decides which text an error subclass gets.
		if (error != null ) {
			String errMsg;
			if (error instanceof NetworkError) {
				errMsg = "Please check your internet connection!";
			} else if (error instanceof ServerError) {
				errMsg = "The server could not be found. Please try again after some time!";
			} else if (error instanceof AuthFailureError) {
				errMsg = "Please check your internet connection!";
			} else if (error instanceof ParseError) {
				errMsg = "Parsing error! Please try again after some time!";
			} else if (error instanceof NoConnectionError) {
				errMsg = "Please check your internet connection!";
			} else if (error instanceof TimeoutError) {
				errMsg = "Connection TimeOut! Please check your connection.";
			} else if (error instanceof ClientError) {
				errMsg = "Something went wrong! Please check app updates!";
			} else {
				errMsg = "Please check your internet connection.";
			}

			// The snackbar anchors to the root of the activity's decor view, so callers need not
			// supply an anchor view.
			Snackbar.make(ctx.getWindow().getDecorView().getRootView(), errMsg, Snackbar.LENGTH_LONG).show();
		}
	}

	public static void loadImage(Context ctx, String url, ImageView imageView){
		// A null or empty URL hides the image view instead of starting a load.
		if (url != null && !url.isEmpty()) {
			imageView.setVisibility(View.VISIBLE);
			RequestBuilder<Drawable> requestBuilder;
			requestBuilder = com.bumptech.glide.Glide.with(ctx)
					.load(url).placeholder(createLoadingDrawable(ctx))
					.listener(new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
							imageView.setVisibility(View.GONE);
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							imageView.setVisibility(View.VISIBLE);
							return false;
						}
					})
					.skipMemoryCache(true);

			requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE)
					.transition(DrawableTransitionOptions.withCrossFade())
					.into(imageView);
		}else{
			imageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a new, already-running spinner for use as a Glide placeholder. Each call returns a
	 * separate drawable, so images loading at the same time do not share one animation.
	 */
	public static Drawable createLoadingDrawable(final Context ctx) {
		CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(ctx);
		circularProgressDrawable.setColorSchemeColors(ContextCompat.getColor(ctx, R.color.MediumOrchid),
				ContextCompat.getColor(ctx, R.color.RoyalBlue),
				ContextCompat.getColor(ctx, R.color.Green));

		circularProgressDrawable.setColorFilter(ContextCompat.getColor(ctx, R.color.Green),
				PorterDuff.Mode.SRC_IN);
		circularProgressDrawable.setCenterRadius(30f);
		circularProgressDrawable.setStrokeWidth(5f);
		// Without start() the placeholder would not spin.
		circularProgressDrawable.start();
		return circularProgressDrawable;
	}

	/**
	 * Sends one notification two ways. The first is PushNotification, whose exceptions are
	 * swallowed so the second path still runs. The second is a record under "notifications" in the
	 * Firebase Realtime Database. The sender id comes from the stored "fd_user_id", or 0 when it
	 * is absent.
	 */
	public static void sendNotification(final Context ctx, final Activity act, String action, final String recv_token,final String title, final String message){
		PushNotification push;
		try {
			push = new PushNotification(
					action,
					title,
					message,
					ctx,
					act,
					String.valueOf(AppUtils.getIntPref(ctx, "fd_user_id", 0)),
					String.valueOf(AppUtils.getIntPref(ctx, "fd_user_id", 0)),
					"MainActivity",
					null,
					null,
					null,
					null
			);
			push.send();
		} catch (Exception ignored) {
		}

		// Only a receiver token longer than 4 characters gets a database record; a null recv_token
		// throws NullPointerException here.
		if (recv_token.length()>4){
			final NotificationData notificationData = new NotificationData(title, message,
					"MainActivity",
					FirebaseAuth.getInstance().getUid(),
					String.valueOf(AppUtils.getIntPref(ctx,"fd_user_id",0)),"", new Date().getTime(),0,FirebaseAuth.getInstance().getUid(),recv_token);

			// push() creates a new unique child key, so each call adds a record rather than
			// overwriting one. The completion listener does nothing with the result.
			FirebaseDatabase.getInstance().getReference().child("notifications")
					.push()
					.setValue(notificationData).addOnCompleteListener(new OnCompleteListener<Void>() {
				@Override
				public void onComplete(Task<Void> task) {

				}
			});
		}
	}


	/**
	 * FLAG_NOT_TOUCHABLE blocks all touches on the window while the progress layout shows. Each
	 * call needs a matching hideProgress, or the screen stays unresponsive.
	 */
	public static void showProgress(RelativeLayout progressLayout,Activity act) {
		progressLayout.setVisibility(View.VISIBLE);
		act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	public static void hideProgress(RelativeLayout progressLayout,Activity act) {
		// Clearing the flag restores the touch input that showProgress turned off.
		progressLayout.setVisibility(View.GONE);
		act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	/**
	 * headerColor must be text Color.parseColor accepts, such as "#FF5722". Otherwise it throws
	 * IllegalArgumentException. The dialog cannot be cancelled; only the OK button closes it.
	 */
	public static void showAlertDialog(Context ctx, String header, String msg, String btnText, String headerColor) {

		View dialogView = LayoutInflater.from(ctx).inflate(R.layout.custom_dialog, null);

		final AlertDialog dialog = new AlertDialog.Builder(ctx).create();
		dialog.setView(dialogView);
		dialog.setCancelable(false);
		TextView tvMsg = dialogView.findViewById( R.id.tvAlertMessage);
		TextView tvHead = dialogView.findViewById( R.id.tvAlertHead);
		tvHead.setBackgroundColor(Color.parseColor(headerColor));
		Button okBtn = dialogView.findViewById( R.id.btn_okay);
		// The dialog offers only the OK button, so the layout's cancel button is hidden.
		Button cancelBtn = dialogView.findViewById( R.id.btn_cancel);
		cancelBtn.setVisibility(View.GONE);
		okBtn.setText(btnText);
		tvHead.setText(header);
		tvMsg.setText(msg);
		(dialogView.findViewById(R.id.btn_okay)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public static void vibrate(Context ctx,int duration){
		Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		// duration is in milliseconds.
		vibrator.vibrate(duration);

	}

	/**
	 * Shows options in a list dialog and writes the tapped option into targetField. The search box
	 * appears only for the caste, sub-caste, profession, mother tongue and nakshatra fields,
	 * matched by view id.
	 */
	public static void showListDialog(final Activity act, Context ctx, final String[] options, String title, final EditText targetField){

		// The keyboard is hidden first so it does not cover the list when the dialog opens.
		hideKeyboard(act);

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		View dialogView = (act.getLayoutInflater()).inflate(R.layout.custom_alertdialog_list , null);
		// A hand-built TextView serves as the dialog title so its colour, size, padding and
		// background can be set directly.
		TextView titleView = new TextView(ctx);
		titleView.setTextColor(ctx.getResources().getColor(R.color.mainBg));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,20f);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 20, 0, 0);
		titleView.setPadding(0,30,0,10);
		titleView.setLayoutParams(params);
		titleView.setText(title);
		titleView.setGravity(Gravity.CENTER);
		titleView.setBackgroundColor(ctx.getResources().getColor(R.color.dark_primary_color));
		builder.setCustomTitle(titleView);
		builder.setView(dialogView);
		final AlertDialog dialog = builder.create();
		final ListView listView = dialogView.findViewById(R.id.lv);
		final EditText searchInput = dialogView.findViewById(R.id.inputSearch);
		if(targetField.getId()==R.id.etCaste || targetField.getId()==R.id.etSubCaste || targetField.getId()==R.id.etProfession || targetField.getId()==R.id.etMotherTongue|| targetField.getId()==R.id.etNakshatra){
			searchInput.setVisibility(View.VISIBLE);
		}else{
			searchInput.setVisibility(View.GONE);
		}

		// Filtering swaps in a new list inside the adapter and leaves options unchanged. The
		// contains check in the click handler can therefore still test against the full list.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, R.layout.item_single, options);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener (new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				// getItemAtPosition reads the filtered list, so the tapped value is still correct
				// after dialog search. Only values found in options are written to the field.
				if(Arrays.asList(options).contains(listView.getItemAtPosition(position).toString())){
					targetField.setText(listView.getItemAtPosition(position).toString());
				}
				dialog.dismiss();
			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke starts an asynchronous filter. ArrayAdapter's filter keeps items
				// whose text, or any space-separated word in it, starts with the typed text,
				// ignoring case.
				adapter.getFilter().filter(s);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		dialog.show();
	}


	public static void showSnackbar(View v,String txt){
		final Snackbar snackbar =Snackbar.make(v,txt,Snackbar.LENGTH_LONG);
		// The "Okay" action lets the user close the snackbar before its long timeout runs out.
		snackbar.setAction("Okay", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				snackbar.dismiss();
			}
		});
		snackbar.show();
	}

	public static void hideKeyboard(Activity act) {
		// With no focused view there is no window token to pass, so nothing happens.
		View view = act.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Opens a chooser for an ACTION_SEND mail intent addressed to sendTo. setPackage limits
	 * matching to a single app package, so only that app is offered.
	 */
	public static void sendEmail(Activity act, String sendTo,String subject,String message) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { sendTo });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		emailIntent.setType("text/html");
		emailIntent.setPackage("com.google.android.gm");
		act.startActivity(Intent.createChooser(emailIntent, "Send mail"));

	}

	/**
	 * Date dialog whose latest selectable date is 18 years before today. The picked date goes into
	 * an EditText as year-month-day text.
	 */
	public static class DatePickerFragment extends androidx.fragment.app.DialogFragment implements DatePickerDialog.OnDateSetListener {
		EditText edField;
		// The framework recreates the fragment with this constructor after a rotation or a restore;
		// the field is then found again by the id kept in the arguments.
		public DatePickerFragment(){
		}

		public  DatePickerFragment(EditText field){
			edField = field;
			Bundle args = new Bundle();
			// The field's id is kept in the arguments because arguments survive recreation while
			// the EditText reference does not.
			args.putInt("field_id", field.getId());
			setArguments(args);
		}

		@Override
		public Dialog onCreateDialog( Bundle savedInstanceState) {
			final Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			// The three values are read before 18 years are subtracted. The dialog therefore
			// starts on today's date, while setMaxDate caps choices at the same day 18 years back.
			calendar.add(Calendar.YEAR,-18);
			DatePickerDialog dialog = new DatePickerDialog(getContext(), this, year, month, day);
			dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
			return dialog;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// The picker's month counts from 0, hence the +1. Parts are not zero-padded, so 5
			// March 2000 becomes "2000-3-5".
			String date= year+"-"+(month + 1)+"-"+day;
			if (edField == null) {
				// The lookup assumes the host is an Activity whose layout still holds a view with
				// the stored id.
				edField = ((Activity) getContext()).findViewById(getArguments().getInt("field_id"));
			}
			edField.setText(date);
		}
	}
}
