/*
 * Uploads a try-on image on first creation, then lets the user share the resulting record to
 * social platforms and, when the configured campaign is open, fill in a contact form. postFile
 * passes the file and watch name to TryOn.release. On success it stores the returned TryRecord in
 * record, passes its share text, title and link plus the image path to SocialShare, and swaps the
 * in-progress view for the success view. Share buttons do nothing but show a toast until record is
 * set. record and isEventSuccess survive recreation: onRestoreInstanceState rebuilds the share
 * state from them, or returns to MainFrame when no record was saved.
 */
package activity;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import bll.Configuration;
import bll.SocialShare;
import bll.TryOn;
import bll.UserBll;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.calvera.wb2014.R;

import component.Wb2014Application;

import kl.toolkit.cache.ImgCache;
import kl.toolkit.util.Tiffany;
import kl.toolkit.view.ImageViewLoader;

import net.HttpUtils;

import wb2014.bean.Config;
import wb2014.bean.TryRecord;
import wb2014.bean.User;

public class ActivityShareTry extends ActivityBase2014 implements View.OnClickListener {
    /**
     * Intent extra key for the try-on image path; the value is always resolved through
     * Configuration.Dir.getFilePath before use, here, on retry and on restore.
     */
    public static final String AP_TRY_FILE = "ap_try_file_path";

    /**
     * Intent extra key for the watch name sent with the upload and sent again on retry.
     */
    public static final String AP_TRY_WATCH = "ap_try_watch_name";
    /**
     * When true, onCreate also decodes the resolved image into the debug_net view; any exception
     * there is only printed.
     */
    private static boolean DEBUG = false;

    ImageViewLoader bannerEvent;
    View layoutEvent;

    UMSocialService mController;
    /**
     * Null until an upload succeeds; share clicks, state saving and restoring branch on it, and
     * the contact form sends its try-watch id.
     */
    TryRecord record = null;
    /**
     * Application-wide image cache, used as the source for the form's background image.
     */
    ImgCache.BitmapInMemoryCache cache;

    /**
     * Set once the contact form is sent successfully; saved with the instance state so a recreated
     * screen keeps the banner hidden.
     */
    boolean isEventSuccess = false;

    /**
     * Bounds of the banner's button hot zone in pixels of a design BG_WIDTH pixels wide;
     * setupBanner scales them to the real screen width.
     */
    private static final int BTN_STARTX = 140;
    private static final int BTN_STARTY = 210;
    private static final int BTN_ENDX = 310;
    private static int BG_WIDTH = 720;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share);
        findViewById(R.id.try_share_wxcircle).setOnClickListener(this);
        findViewById(R.id.try_share_wechat).setOnClickListener(this);
        findViewById(R.id.try_share_qq).setOnClickListener(this);
        findViewById(R.id.try_share_qzone).setOnClickListener(this);
        findViewById(R.id.try_share_sina).setOnClickListener(this);
        findViewById(R.id.try_share_tx).setOnClickListener(this);
        cache = ((Wb2014Application) getApplicationContext()).getImgCache();

        // setupShare configures this service before any share content is set on it.
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        SocialShare.setupShare(this, mController);

        Intent i = getIntent();
        String filePath = i.getStringExtra(AP_TRY_FILE);
        String watchName = i.getStringExtra(AP_TRY_WATCH);
        // The extra is resolved here so the debug preview, the upload and the share content all
        // use the same path.
        filePath = Configuration.Dir.getFilePath(this, filePath);

        if (DEBUG) {
            try {
                ImageView iv = (ImageView) findViewById(R.id.debug_net);
                iv.setVisibility(View.VISIBLE);
                Bitmap bm = BitmapFactory.decodeFile(filePath);
                iv.setImageBitmap(bm);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        //首次创建时直接上传试戴文件
        if (savedInstanceState == null) {
            // On recreation the upload is not started again; onRestoreInstanceState depends on the
            // saved record instead.
            postFile(filePath, watchName);
        }
        layoutEvent = findViewById(R.id.try_share_event_layout);
        bannerEvent = (ImageViewLoader) findViewById(R.id.share_event_banner);

        // The banner hot zone is wired here even though the banner's visibility is set elsewhere.
        setupBanner();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.try_record, menu);
        menu.findItem(R.id.action_my_tryon)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent i = new Intent(ActivityShareTry.this, TryRecordActivity.class);
                        startActivity(i);
                        // Returning false leaves the click unconsumed, so normal menu item
                        // handling can still run after starting the record list.
                        return false;
                    }
                });
        // Returning true is what makes the inflated menu show.
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The record is stored only when present, so a restore after an unfinished upload reads
        // null and takes the else branch below.
        if (record != null) {
            outState.putParcelable("record", record);
        }

        outState.putBoolean("isEventSuccess", isEventSuccess);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        record = savedInstanceState.getParcelable("record");
        isEventSuccess = savedInstanceState.getBoolean("isEventSuccess");
        // With a saved record the screen returns straight to its success state and share content,
        // since no new upload is made.
        if (record != null) {
            findViewById(R.id.try_share_ing).setVisibility(View.GONE);
            findViewById(R.id.try_share_ok).setVisibility(View.VISIBLE);
            // Read from Configuration.config directly, unlike setupBanner, which goes through
            // Configuration.getConfig(this).
            if (Configuration.config.try_watch.getActivity_open() == 1) {
                bannerEvent.setVisibility(View.VISIBLE);
            }
            String filePath = getIntent().getStringExtra(AP_TRY_FILE);
            filePath = Configuration.Dir.getFilePath(this, filePath);
            setShareContent(record.getShare_content(), record.getShare_title(),
                    record.getShare_url(), filePath);
            // A form already sent keeps the banner hidden after recreation.
            if (isEventSuccess) {
                showSuccessBanner();
            }
        } else {
            // Without a record there is nothing to share and no upload running, because onCreate
            // posts only on first creation. The screen therefore returns to MainFrame at tab index
            // 2, try tab 0, and closes itself.
            Intent intent = new Intent(this, MainFrame.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(MainFrame.AP_selectedIndex, 2);
            intent.putExtra(MainFrame.AP_TRYTAB_INDEX, 0);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes results from social-login SSO activities to the handler registered for this
        // request code, before normal processing.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // If the contact form was visible, Back only hides it; otherwise Back always leads to the
        // try-on tab of MainFrame.
        if (!hideEventLayout()) {
            //用户唯一可以回的地方就是在试戴主页
            Intent intent = new Intent(this, MainFrame.class);
            // CLEAR_TOP with SINGLE_TOP brings back an existing MainFrame and clears the
            // activities above it, instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(MainFrame.AP_selectedIndex, 2);
            intent.putExtra(MainFrame.AP_TRYTAB_INDEX, 0);
            startActivity(intent);
            finish();
            super.onBackPressed();
        }
    }

    /**
     * 上传文件
     *
     * @param fileName 文件路径
     */
    private void postFile(final String fileName, String watchName) {
        // Each call starts a new release; the retry button calls this method again with freshly
        // resolved extras.
        TryOn.release(this, fileName, watchName, new TryOn.ReleaseCallback() {
            @Override
            public void onReleaseBack(TryRecord r) {
                findViewById(R.id.try_share_ing).setVisibility(View.GONE);
                findViewById(R.id.try_share_ok).setVisibility(View.VISIBLE);
                // Stored before the share content is set, so any share click after this point
                // passes the record check in onClick.
                record = r;
                setShareContent(r.getShare_content(), r.getShare_title(), r.getShare_url(),
                        fileName);
                // With the campaign open, the contact form opens automatically right after a
                // successful upload.
                if (Configuration.config.try_watch.getActivity_open() == 1) {
                    showEventLayout();
                }
            }

            @Override
            public void onFail() {
                findViewById(R.id.try_share_ing).setVisibility(View.GONE);
                findViewById(R.id.try_share_fail).setVisibility(View.VISIBLE);
                // The retry listener is set on each failure, replacing the previous one, and reads
                // the path and watch name from the intent again rather than reusing the arguments.
                findViewById(R.id.btn_retry_release)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String filePath = getIntent().getStringExtra(AP_TRY_FILE);
                                String watchName = getIntent().getStringExtra(AP_TRY_WATCH);
                                filePath = Configuration.Dir
                                        .getFilePath(ActivityShareTry.this, filePath);
                                postFile(filePath, watchName);
                                // The in-progress view is shown again and the failure view hidden
                                // until the new callback arrives.
                                findViewById(R.id.try_share_ing).setVisibility(View.VISIBLE);
                                findViewById(R.id.try_share_fail).setVisibility(View.GONE);
                            }
                        });

            }
        });
    }

    private void setShareContent(String content, String title, String strUrl, String fileName) {
        SocialShare.setShareContent(this, mController, content, title, strUrl, fileName);
    }

    @Override
    public void onClick(View v) {
        // A toast replaces sharing until an upload has produced a record.
        if (record == null) {
            Toast.makeText(ActivityShareTry.this,
                    getResources().getText(R.string.try_uploading),
                    Toast.LENGTH_LONG).show();
        } else {
            // Each share button id maps to one platform; any other id leaves platform null and
            // nothing is posted.
            SHARE_MEDIA platform = null;
            switch (v.getId()) {
            case R.id.try_share_wechat:
                platform = SHARE_MEDIA.WEIXIN;
                break;
            case R.id.try_share_wxcircle:
                platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case R.id.try_share_sina:
                platform = SHARE_MEDIA.SINA;
                break;
            case R.id.try_share_qq:
                platform = SHARE_MEDIA.QQ;
                break;
            case R.id.try_share_qzone:
                platform = SHARE_MEDIA.QZONE;
                break;
            case R.id.try_share_tx:
                platform = SHARE_MEDIA.TENCENT;
                break;
            default:
                break;
            }

            if (platform != null) {

                mController.postShare(this, platform, null);
            }
        }
    }

    private void setupBanner() {
        // The banner hot zone and height are set up only when the campaign flag equals 1;
        // otherwise the banner gets no source and no touch handling.
        if (Configuration.getConfig(this).try_watch.getActivity_open() == 1) {
            ImgCache.BitmapInMemoryCache cache = ((Wb2014Application) getApplicationContext()).getImgCache();

            String imgUrl = Configuration.config.try_watch.getActivity_image_url();
            bannerEvent.setSource(cache, new ImgCache.ImgKey(imgUrl, -1, -1));

            int screenWidthPx = getResources().getDisplayMetrics().widthPixels;
            // The banner keeps a width-to-height ratio of 2.35; for example a 1080 px wide screen
            // gives (int) (1080 / 2.35) = 459 px.
            int bannerHeightPx = (int) (screenWidthPx / 2.35);
            bannerEvent.getLayoutParams().height = bannerHeightPx;

            // Scales design coordinates to the screen; for example 1080 / 720 = 1.5 gives
            // btnStartX 210, btnEndX 465 and btnStartY 315.
            final float ratio = (float) screenWidthPx / BG_WIDTH;
            final int btnStartX = (int) (BTN_STARTX * ratio);
            final int btnEndX = (int) (BTN_ENDX * ratio);
            final int btnStartY = (int) (BTN_STARTY * ratio);

            bannerEvent.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean ret = false;
                    int touchX = (int) event.getX();
                    int touchY = (int) event.getY();
                    // A touch counts only strictly between the two x bounds and below btnStartY,
                    // with no lower y limit. With ratio 1.5, (300, 400) opens the form and returns
                    // true, while (100, 400) is not consumed and passes on.
                    if (touchX > btnStartX && touchX < btnEndX && touchY > btnStartY) {
                        showEventLayout();
                        ret = true;
                    }
                    return ret;
                }
            });
        }
    }

    /**
     * Shows the contact overlay with a fade-in and binds all of its listeners. Each call replaces
     * the previous listeners rather than adding more.
     */
    private void showEventLayout() {
        layoutEvent.setVisibility(View.VISIBLE);
        final View content = layoutEvent.findViewById(R.id.share_event_content);
        View close = layoutEvent.findViewById(R.id.close);
        content.setVisibility(View.VISIBLE);
        Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);

        content.startAnimation(fadeIn);
        ImageViewLoader bg = (ImageViewLoader) layoutEvent.findViewById(R.id.share_event_bg);
        final EditText phone = (EditText) layoutEvent.findViewById(R.id.share_event_phone);
        final EditText name = (EditText) layoutEvent.findViewById(R.id.share_event_name);
        // Phone and name are prefilled from the current user when one exists, and a null field
        // becomes an empty string.
        User user = UserBll.getCurrentUser(this);
        if (user != null) {
            phone.setText(user.getMobile() == null ? "" : String.valueOf(user.getMobile()));
            name.setText(user.getReal_name() == null ? "" : String.valueOf(user.getReal_name()));
        }
        Config.TryWatchConfig config = Configuration.getConfig(this).try_watch;
        String urlBg = config.getActivity_mobile_url();

        String btnBgColor = config.getActivity_mobile_button();
        bg.setSource(cache, new ImgCache.ImgKey(urlBg, -1, -1));
        final View viewBind = layoutEvent.findViewById(R.id.share_event_save);

        // The save button colour comes from a colour string in the try-watch config.
        viewBind.setBackgroundColor(Color.parseColor(btnBgColor));

        viewBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled at once to block repeat submits. It is enabled again
                // after a validation or network failure, but stays disabled after success.
                viewBind.setEnabled(false);
                String strPhone = phone.getText().toString();
                String strName = name.getText().toString();
                // An empty phone or name is checked first, then the phone format; each failure
                // shows its own toast and sends nothing.
                if (Tiffany.isStringEmpty(strPhone) || Tiffany.isStringEmpty(strName)) {
                    Toast.makeText(ActivityShareTry.this, R.string.form, Toast.LENGTH_LONG).show();
                    viewBind.setEnabled(true);
                } else if (!TryOn.isMobileNum(strPhone)) {
                    viewBind.setEnabled(true);
                    Toast.makeText(ActivityShareTry.this,
                            getResources().getString(R.string.not_a_phone),
                            Toast.LENGTH_LONG).show();
                } else {
                    // Sends the contact details together with the try-watch id of the uploaded
                    // record, so record must already be set when this form is used.
                    TryOn.postContact(ActivityShareTry.this, strName, strPhone,
                            record.getUser_try_watch_id(), new HttpUtils.IPostResponseListener() {
                                @Override
                                public void onSuccess(String message) {
                                    hideKeyboard();
                                    // On success the form and banner are hidden before a dialog
                                    // offers to share to the WeChat moments platform.
                                    showSuccessBanner();
                                    new AlertDialog.Builder(ActivityShareTry.this)
                                            .setMessage(R.string.share_try_title)
                                            .setPositiveButton(R.string.share_try_ok,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            dialog.dismiss();
                                                            mController.postShare(
                                                                    ActivityShareTry.this,
                                                                    SHARE_MEDIA.WEIXIN_CIRCLE, null);
                                                        }
                                                    })
                                            .setNegativeButton(R.string.share_try_cancel,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                @Override
                                                public boolean onKey(DialogInterface dialog,
                                                                     int keyCode, KeyEvent event) {
                                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                        dialog.dismiss();
                                                    }
                                                    // Returning true consumes every key while the dialog
                                                    // is shown; only Back also closes it.
                                                    return true;
                                                }
                                            }).show();
                                }

                                @Override
                                public void onNetFail(HttpUtils.ResponseMsg msg) {
                                    viewBind.setEnabled(true);
                                    String msgStr = getResources()
                                            .getString(R.string.send_fail);
                                    // The server's user message replaces the generic failure text
                                    // when the response carries one.
                                    if (msg != null && msg.user_message != null) {
                                        msgStr = msg.user_message;
                                    }
                                    Toast.makeText(ActivityShareTry.this,
                                            msgStr,
                                            Toast.LENGTH_LONG).show();

                                }
                            });
                }

            }
        });
        layoutEvent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Touches are measured against a vertical band of event_height pixels centred on
                // the display. For example, with centerY 960 and height 600, a touch at y 300 or y
                // 1300 closes the form, while y 700 does not.
                int height = getResources().getDimensionPixelSize(R.dimen.event_height);
                Rect display = Tiffany.getDisplayRect(ActivityShareTry.this);

                if (event.getY() > display.centerY() + height / 2
                        || event.getY() < display.centerY() - height / 2) {
                    hideEventLayout();
                }
                // Every touch on the overlay is consumed, so views behind it never receive one
                // while it is visible.
                return true;
            }
        });

        // Tapping the form's content only dismisses the keyboard and does not close the form.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });

        findViewById(R.id.share_event_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TryOn.toEventWebview(ActivityShareTry.this);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideEventLayout();
            }
        });
    }

    private void showBanner() {
        bannerEvent.setVisibility(View.VISIBLE);
    }

    private boolean hideEventLayout() {
        hideKeyboard();
        // Returns true only when the layout was visible and is now hidden; callers such as
        // onBackPressed use this to tell whether Back was used up.
        if (layoutEvent != null && layoutEvent.getVisibility() == View.VISIBLE) {
            layoutEvent.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    private void showSuccessBanner() {
        // The flag is set before hiding, and onSaveInstanceState saves it so the success state
        // survives recreation.
        isEventSuccess = true;
        bannerEvent.setVisibility(View.GONE);
        findViewById(R.id.try_share_ok).setVisibility(View.VISIBLE);
        hideEventLayout();
    }

    private void hideKeyboard() {

        EditText phone = (EditText) layoutEvent.findViewById(R.id.share_event_phone);

        EditText name = (EditText) layoutEvent.findViewById(R.id.share_event_name);
        View view = getCurrentFocus();
        // The keyboard is hidden for the windows of both form fields, and only when some view in
        // the activity holds focus.
        if (view != null) {
            InputMethodManager inputManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(phone.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            inputManager.hideSoftInputFromWindow(name.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static class ShareDialogFragment extends DialogFragment {
        @Override
        public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container,
                                           Bundle savedInstanceState) {
            // Returns the default DialogFragment view without adding one of its own.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }
}
