/*
 * Runs the launch screen. onCreate wires a button that opens the instrument list and a settings
 * link that opens permission settings, then hands off to StartPermissions. StartPermissions calls
 * back into loadAd, showPermissionRationale or one of the two warnings, depending on the
 * permission state. The options menu offers help and about dialogs built through onCreateDialog,
 * plus a share chooser and a feedback mail. The banner ad is loaded only after the permissions are
 * granted and is released in onDestroy.
 */
package icy.shakeshake;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import permissions.dispatcher.PermissionRequest;
import ddd.eee.adsdk.ads.banner.BannerListener;
import ddd.eee.adsdk.ads.banner.BannerAd;
import icy.shakeshake.settings.SettingsLauncher;

public class Start extends Activity {
	private Context context;
	private Button startButton;
	private TextView settingsView;

	/**
	 * The OK listener is empty because AlertDialog buttons dismiss the dialog on their own, so OK
	 * just closes it.
	 */
	private Dialog createHelpDialog(Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);  
		builder.setTitle(R.string.start_dialog_help_title);  
		builder.setMessage(R.string.start_dialog_help_content);
		builder.setPositiveButton(R.string.start_dialog_about_okbt_label,  
				new DialogInterface.OnClickListener() {  
					@Override  
					public void onClick(DialogInterface dialog, int which) {
						
					}    
				});  
		
		return builder.create();
	}
	
	private Dialog createAboutDialog(Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);  
		builder.setTitle(R.string.start_dialog_about_title);  
		builder.setMessage(R.string.start_dialog_about_content);
		builder.setPositiveButton(R.string.start_dialog_about_okbt_label,  
				new DialogInterface.OnClickListener() {  
					@Override  
					public void onClick(DialogInterface dialog, int which) {
						
					}    
				});  
		return builder.create();
	}

	private Dialog createShareDialog(Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);  
		builder.setTitle(R.string.start_dialog_share_title);  
		builder.setMessage("分享");
		builder.setPositiveButton(R.string.start_dialog_share_okbt_label,
				new DialogInterface.OnClickListener() {  
					@Override  
					public void onClick(DialogInterface dialog, int which) {
						
					}    
				});  
		return builder.create();
	}

	void loadAd() {
		loadAd(this);
	}

	/**
	 * Also serves InstrumentList, whose layout holds an adLayout too.
	 */
	static void loadAd(Activity activity) {
		// Gets the banner from BannerAd.getInstance and adds its view to adLayout. The listener
		// callbacks only write to the log.
		BannerAd bannerAd = BannerAd.getInstance(activity);
		View adContentView = bannerAd.loadView(activity, new BannerListener() {
			@Override
			public void onAdShown() {
				Log.d("ICY", "ad request success");
			}

			@Override
			public void onAdClicked() {
				Log.d("ICY", "ad switch success");
			}

			@Override
			public void onAdClosed() {
				Log.d("ICY", "ad request failed");
			}
		});
		// The current layout must contain a LinearLayout with id adLayout, or the cast or addView
		// fails.
		LinearLayout adLayout = (LinearLayout) activity.findViewById(R.id.adLayout);
		adLayout.addView(adContentView);
	}

	void showPermissionRationale(final PermissionRequest callback) {
		showPermissionRationale(this, callback);
	}

	/**
	 * Builds a two-button dialog. Allow calls callback.proceed and deny calls callback.cancel. In
	 * StartPermissions' callback, proceed requests the permissions again and cancel shows the lag
	 * warning.
	 */
	static void showPermissionRationale(Activity activity, final PermissionRequest callback) {
		new android.support.v7.app.AlertDialog.Builder(activity)
				.setMessage("为了流畅的演奏音乐，摇一摇需要访问本地存储，把音乐缓存到SD卡上")
				.setPositiveButton("允许", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(@NonNull DialogInterface dialog, int which) {
						callback.proceed();
					}
				})
				.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(@NonNull DialogInterface dialog, int which) {
						callback.cancel();
					}
				}).show();
	}

	/**
	 * Both warnings also reveal the settings link, so the user can grant the permissions later
	 * from there.
	 */
	void showLagWarning() {
		Toast.makeText(this, "有可能造成演奏卡顿", Toast.LENGTH_SHORT).show();
		settingsView.setVisibility(View.VISIBLE);
	}

	void showSdCardWarning() {
		Toast.makeText(this, "不能访问SD卡，有可能造成演奏卡顿，您可以在设置里打开权限", Toast.LENGTH_SHORT).show();
		settingsView.setVisibility(View.VISIBLE);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);

		// context keeps this activity for the anonymous listeners below.
		context = this;
		startButton = (Button) findViewById(R.id.start_bt_new);
		startButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InstrumentList.start(context);
			}
		});

		settingsView = (TextView) findViewById(R.id.tvt_setting);
		settingsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SettingsLauncher.openPermissionSettings(context);
			}
		});

		// Runs last because the permission outcome touches settingsView and adLayout, and the
		// warnings would throw if settingsView were still null.
		StartPermissions.requestPermissions(this);
    }

	/**
	 * Maps the ids passed to showDialog to builders: 100 is help, 102 is about and 103 is share.
	 * Any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		  case 100:
				dialog = createHelpDialog(this);
				break;			
		  case 102:
				dialog = createAboutDialog(this);
				break;
		  case 103:
				dialog = createShareDialog(this);
				break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 to 4 are the keys that onOptionsItemSelected switches on.
		menu.add(0, 1, 0, R.string.start_menu_label_help);
		menu.add(0, 2, 0, R.string.start_menu_label_about);
		menu.add(0, 3, 0, R.string.start_menu_label_share);
		menu.add(0, 4, 0, R.string.start_menu_label_feedback);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the banner obtained from BannerAd.getInstance in loadAd.
		BannerAd.getInstance(this).destroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Ids 1 and 2 show dialogs 100 and 102 through onCreateDialog, while 3 and 4 start
	    // intents. Every case then returns super's result.
	    switch(item.getItemId()) {
	    case 1:
		showDialog(100);
	        break;
	    case 2:
		showDialog(102);
	      	break;
	    case 3:
	    {
		    String content = "我正在玩‘音乐摇一摇’，很好玩的一个软件，把运动变成音乐，你也试一试吧！http://share.example/app";
		    // ACTION_SEND with text/plain, wrapped in a chooser, lets the user pick any app that
		    // accepts plain text.
		    Intent intent = new Intent(Intent.ACTION_SEND);
		    intent.setType("text/plain");
		    intent.putExtra(Intent.EXTRA_TEXT, content);
		    startActivity(Intent.createChooser(intent, getTitle()+"分享"));
	    } break;
	    case 4:
	    {
			String email = "feedback@mail.example";
			// A mailto URI with ACTION_SENDTO limits the handlers to email apps, with the subject
			// and body prefilled.
			Uri uri = Uri.parse("mailto:"+email);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra(Intent.EXTRA_SUBJECT, "建议：音乐摇一摇(ShakeShake)");
			intent.putExtra(Intent.EXTRA_TEXT, "非常感谢您使用[音乐摇一摇(ShakeShake)]，请在此写下您的建议：");
			startActivity(intent);
	    } break;
	    }
	    
	    return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the result so StartPermissions can match request code 3, since other codes are
		// ignored there.
		StartPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
	}


}
