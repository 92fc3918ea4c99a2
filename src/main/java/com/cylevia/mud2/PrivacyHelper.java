/*
 * Shows a privacy consent dialog whose notice text holds two tappable, colored phrases, each
 * opening a policy page in a second WebView dialog. The agree and disagree buttons, and cancelling
 * with the back key, dismiss the dialog and report the choice through the PrivacyEventListener.
 * The constructor builds the notice text once, and showPrivacy reuses it on each call. Layouts and
 * view ids are looked up by name at runtime, so the app must ship resources with those names.
 * Static helpers read an asset file into a string and fetch a styleable entry from the app's R
 * class by reflection.
 */
package com.cylevia.mud2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

public class PrivacyHelper {
    private final static String URLUserPrivacy = "https://publisher.example/PrivacyPolicy.html";
    private final static String URLUserAgreement = "https://publisher.example/UserAgreement.html";

    /**
     * May be null; every callback site checks it before calling.
     */
    PrivacyEventListener stateListener;
    /**
     * Assigned in showPrivacy; the button and cancel listeners read this field at click time, when
     * it already refers to the shown dialog.
     */
    AlertDialog mainDialog = null;
    /**
     * Replaced on each showWebViewDialog call, so the close button dismisses the most recently
     * shown page dialog.
     */
    AlertDialog webDialog = null;
    /**
     * Built once in the constructor and handed to the content TextView each time the dialog is
     * shown.
     */
    SpannableStringBuilder spanBuilder;
    Activity activity = null;
    private String channel = "";

    /**
     * Text order is intro, agreement link, connector, privacy link, then the body paragraph; the
     * two links capture this instance, so they use the current channel value when tapped.
     */
    public PrivacyHelper(Activity context, PrivacyEventListener listener, String sdkName) {
        activity = context;
        channel = sdkName;
        stateListener = listener;
        spanBuilder = new SpannableStringBuilder("请您在使用本游戏前充分阅读");
        SpannableString clickableSpan = newSpanString("《用户协议》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // For channel "abc" the URL becomes the agreement base plus "?sdk=abc&t=" and the
                // current epoch milliseconds, so each tap requests a distinct query string.
                String url = URLUserAgreement;
                url += "?sdk=" + channel;
                url += "&t=" + System.currentTimeMillis();
                showWebViewDialog(url);
                Log.d("lazycat_sdk", "---show agreement---" + channel);
            }
        }, "#D19219");
        spanBuilder.append(clickableSpan);
        spanBuilder.append("与");
        SpannableString clickableSpan2 = newSpanString("《隐私政策》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = URLUserPrivacy;
                url += "?sdk=" + channel;
                url += "&t=" + System.currentTimeMillis();
                showWebViewDialog(url);
                Log.d("lazycat_sdk", "---show privacy---" + channel);
            }
        }, "#D19219");
        spanBuilder.append(clickableSpan2);
        spanBuilder.append("各条款，了解外面对您个人信息的处理规则及申请权限的目的。点击“同意”按钮代表你已同意前述协议及本指引。在您使用游戏服务的过程中，我们可能会申请【系统设备权限电话权限用于安全风控、存储（相册）权限用于下载缓存相关文件。如您希望与其他游戏玩家互动、我们可能上去您的地理位置权限】为您实时相关功能。上述权限均不会默认或强制开启收集信息。同时，为实现信息分享、第三方登录、参加相关活动、综合统计分析等目的所必需，我们可能会调用剪切板并使用与功能相关的最小必需信息（口令、链接、统计参数等）。");
    }

    /**
     * Android's getIdentifier returns 0 when no resource of that type and name exists in the
     * activity's package.
     */
    private int getResId(String type, String name) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    //弹出隐私提示框
    public void showPrivacy() {
        // Expects a layout named dialog_privacy_show holding views tv_title, tv_content, btn_agree
        // and btn_disagree.
        View dialogView = LayoutInflater.from(activity).inflate(getResId("layout", "dialog_privacy_show"), null);
        TextView tv_title = dialogView.findViewById(getResId("id", "tv_title"));
        TextView tv_content = dialogView.findViewById(getResId("id", "tv_content"));
        tv_title.setText("个人隐私保护指引");
        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpans, so
        // the two policy links would not open.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        tv_content.setText(spanBuilder, TextView.BufferType.SPANNABLE);
        Button Btn_Confirm = dialogView.findViewById(getResId("id", "btn_agree"));
        Button Btn_Cancel = dialogView.findViewById(getResId("id", "btn_disagree"));
        Btn_Confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainDialog.dismiss();
                if (stateListener != null)
                    stateListener.onAgreePrivacy();
            }
        });
        Btn_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainDialog.dismiss();
                if (stateListener != null)
                    stateListener.onRefusePrivacy();
            }
        });

        // show() creates and displays the dialog in one step, so the cancel listener and window
        // size are applied to an already visible dialog.
        mainDialog = new AlertDialog.Builder(activity).setView(dialogView).show();
        // The back key cancels the dialog, and that counts as a refusal, the same as the disagree
        // button.
        mainDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mainDialog.dismiss();
                if (stateListener != null)
                    stateListener.onRefusePrivacy();
            }
        });

        // On a 1080x1920 screen this gives 1080*0.86 = 928.8, truncated to 928 wide, and 1920*0.56
        // = 1075.2, truncated to 1075 tall.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams layoutParams = mainDialog.getWindow().getAttributes();
        layoutParams.width = (int) (dm.widthPixels * 0.86f);
        layoutParams.height = (int) (dm.heightPixels * 0.56f);
        // Touches outside do not cancel, so only the two buttons or the back key close the dialog.
        mainDialog.setCanceledOnTouchOutside(false);
        mainDialog.getWindow().setAttributes(layoutParams);
        mainDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    //弹出隐私策略的web页面
    public void showWebViewDialog(String web_url) {
        // Expects a layout named webview_privacy with a WebView wv_webview and an ImageView
        // btn_webview_close.
        View webViewLayout = LayoutInflater.from(activity).inflate(getResId("layout", "webview_privacy"), null);
        WebView web_view = webViewLayout.findViewById(getResId("id", "wv_webview"));
        ImageView btn_close = webViewLayout.findViewById(getResId("id", "btn_webview_close"));
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webDialog.dismiss();
            }
        });
        WebSettings webSettings = web_view.getSettings();
        //支持js功能
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Always fetches the page from the network, which pairs with the timestamp query parameter
        // to show the current text.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        // 加载需要显示的页面
        web_view.loadUrl(web_url);
        // 设置Web视图
        web_view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // On a 1080x1920 screen the page dialog is 1058 by 1536 pixels (0.98 and 0.8 of the
        // screen, truncated).
        webDialog = new AlertDialog.Builder(activity).setView(webViewLayout).show();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams layoutParams = webDialog.getWindow().getAttributes();
        layoutParams.width = (int) (dm.widthPixels * 0.98f);
        layoutParams.height = (int) (dm.heightPixels * 0.8f);
        webDialog.getWindow().setAttributes(layoutParams);
        webDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Returns null only when opening the asset throws; the stream is closed by try-with-resources
     * after getString returns.
     */
    public String initAssets(String fileName) {
        String content = null;
        try (InputStream is = activity.getAssets().open(fileName)) {
            content = getString(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * readLine strips line terminators and nothing is put back in their place, so "a\nb" comes
     * back as "ab"; read errors are printed and whatever was read so far is returned.
     */
    public static String getString(InputStream is) {
        InputStreamReader inputReader = null;
        try {
            inputReader = new InputStreamReader(is, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader bufReader = new BufferedReader(inputReader);
        String line = "";
        StringBuffer result = new StringBuffer("");
        try {
            while ((line = bufReader.readLine()) != null) {
                result.append(line);
                result.append("");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Implemented by the caller to learn the user's choice; exactly one method fires per button
     * press or back-key cancel.
     */
    public interface PrivacyEventListener {
        void onAgreePrivacy();

        void onRefusePrivacy();
    }

    /**
     * Both spans cover the whole phrase with EXCLUSIVE_EXCLUSIVE, so text appended next to it in
     * the builder is neither colored nor clickable; Color.parseColor throws
     * IllegalArgumentException on a malformed color string.
     */
    private SpannableString newSpanString(String ContentString, ClickableSpan clickSpan, String color) {
        SpannableString spanString = new SpannableString(ContentString);
        spanString.setSpan(clickSpan, 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorTextSpan = new ForegroundColorSpan(Color.parseColor(color));
        spanString.setSpan(colorTextSpan, 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Unboxes the Integer value of the matching static field in the R.styleable class.
     */
    public static int getStyleable(Context context, String name) {
        return (int) getResourceId(context, name, "styleable");
    }

    /**
     * Styleable arrays are int[] fields in the same nested class, so the same lookup serves both
     * helpers.
     */
    public static int[] getStyleableArray(Context context, String name) {
        return (int[]) getResourceId(context, name, "styleable");
    }

    /**
     * 通过反射获取R类中的资源id
     */
    private static Object getResourceId(Context context, String name, String type) {
        // Builds the R class name from the context's package name, scans its nested classes for
        // one whose simple name equals type, then scans that class's public fields for name; null
        // is returned when nothing matches or any reflection step throws.
        String r = context.getPackageName() + ".R";
        try {
            Class<?>[] cls = Class.forName(r).getClasses();
            for (Class<?> cl : cls) {
                String rname = cl.getSimpleName();
                if (rname.equals(type)) {
                    for (Field field : cl.getFields()) {
                        String fieldName = field.getName();
                        if (fieldName.equals(name)) {
                            System.out.println(fieldName);
                            // Passing null reads a static field, which is how R exposes its ids.
                            return field.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
