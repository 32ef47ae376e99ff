/*
 * Drives the More tab and the upload error dialog of a signed-in main screen under Robolectric,
 * and checks the clipboard and the intents that each tap starts. started reads the next intent
 * Robolectric recorded as started from an activity. Each tap that opens something must therefore
 * be read with started right after it, in the same order, or a later check would see an earlier
 * intent.
 */
package com.prinenor.indeemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.prinenor.indeemo.activity.DialogActivity;
import com.prinenor.indeemo.models.Entry;
import com.prinenor.indeemo.screens.main.activity.MainActivity;
import com.prinenor.indeemo.workers.WorkerUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class MoreTest extends AppTest {

    private static Intent started(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void moreCopiesTheEmailAndOpensHelpAndAnEmailToSupport() {
        MainActivity main = signedIn();
        main.findViewById(R.id.navigation_more).performClick();
        // The tab's views are looked up only after settle, so the switch to More has taken effect
        // before the email label is read.
        host.settle();
        assertEquals(EMAIL, text(main, R.id.tvCopyEmail).toString());

        click(main, R.id.btnCopyEmail);
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        // The copy button puts the sign-in email as the first item of the primary clip. The text
        // is read from there rather than from the label.
        assertEquals(EMAIL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(main, R.id.btnHelp);
        Intent help = started(main);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://android-help.vendor.example/support/solutions", help.getDataString());

        // Contact starts a chooser, not the email intent itself. The email intent is carried in
        // the chooser's EXTRA_INTENT extra, so recipient, subject and body are all read from that
        // inner intent.
        click(main, R.id.btnContact);
        Intent chooser = started(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("android-support@vendor.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(string(R.string.support_email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // The body is checked piece by piece. The sign-in line has no space after its colon, so
        // the check expects none either.
        assertTrue(body.contains("App version: " + BuildConfig.VERSION_NAME));
        assertTrue(body.contains("Android Version: " + android.os.Build.VERSION.RELEASE));
        assertTrue(body.contains("Sign in email:" + EMAIL));
    }

    @Test
    public void anUploadErrorsDialogLinksToItsHelpArticle() {
        MainActivity main = signedIn();
        Entry photo = new Entry();
        photo.uploadHash = "not-on-the-timeline";
        // The broadcast carries the code -3 and a connection failure text. The dialog that follows
        // shows error code 106, and its message has a clickable help link.
        WorkerUtils.Companion.sendBroadcast(photo, -3, "Failed to connect to /127.0.0.1:9");

        Activity dialog = host.current();
        assertEquals(DialogActivity.class, dialog.getClass());
        TextView message = dialog.findViewById(R.id.tvDialogErrorMessage);
        assertTrue(message.getText().toString().contains("(Error code: 106)"));
        ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class)[0].onClick(message);

        // The first ClickableSpan of the message was tapped just above. Its link is started from
        // the dialog activity, so the intent is read from the dialog and not from the main screen.
        Intent article = started(dialog);
        assertEquals(Intent.ACTION_VIEW, article.getAction());
        assertEquals("https://helpdesk.example/support/solutions/articles/80001099427-solution-3", article.getDataString());
    }
}
