/*
 * Drives the activity's sharing calls and checks what Android would see: the chooser and send
 * intents it starts, the content Uri it hands out, the clipboard, the QR code image it writes and
 * the store page it opens. The SDK calls answer with the strings "0" or "1", and an unusable input
 * must give "1" and start no activity. Each test writes its input files into the activity's own
 * files folders before calling.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ShareTest extends GameTestBase {

    @Test
    public void systemShareSendsTheFileThroughTheProvider() throws Exception {
        File file = new File(activity.getFilesDir(), "shot.png");
        // Two known bytes let the test compare what the content resolver returns with what was
        // written.
        Files.write(file.toPath(), new byte[] {4, 5});
        assertEquals("0", activity.SDKSystemShare("join me", file.getPath(), true));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file must leave as a content Uri of the provider authority, not a file path, and
        // reading it back through the resolver proves the provider serves that very file.
        assertEquals("content", uri.getScheme());
        assertEquals("com.dravavia.karmazombie.fileprovider", uri.getAuthority());
        assertArrayEquals(new byte[] {4, 5}, read(uri));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("join me", clipboard.getPrimaryClip().getItemAt(0).getText());
        // A RESULT_OK answer from the chooser must make the activity report OnSystemShareSuccess
        // with an empty payload.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals("", message("OnSystemShareSuccess"));
        // The second file lies in the external files folder, where SDKGenerateQRCode writes
        // QRCode.png, so sharing must work from there too.
        file = new File(activity.getExternalFilesDir(null), "QRCode.png");
        Files.write(file.toPath(), new byte[] {6});
        assertEquals("0", activity.SDKSystemShare("no copy", file.getPath(), false));
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new byte[] {6}, read(send.getParcelableExtra(Intent.EXTRA_STREAM)));
        // The clipboard still holds "join me" after the share with false, which shows the boolean
        // decides whether the text is copied.
        assertEquals("join me", clipboard.getPrimaryClip().getItemAt(0).getText());
        // A path that does not exist must give "1" and start no chooser.
        assertEquals("1", activity.SDKSystemShare("x", file.getPath() + ".gone", true));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private byte[] read(Uri uri) throws Exception {
        return activity.getContentResolver().openInputStream(uri).readAllBytes();
    }

    @Test
    public void showSysShareOffersTheText() {
        activity.SDKShowSysShare("Invite", "Play with me");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Invite", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Play with me", send.getStringExtra(Intent.EXTRA_TEXT));
        // A null text must start nothing, and getNextStartedActivity then returns null.
        activity.SDKShowSysShare("Invite", null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void qrCodeIsSavedAndReadsBack() throws Exception {
        File png = new File(activity.getExternalFilesDir(null), "QRCode.png");
        // An empty logo path means no logo; the image must be exactly the asked 200 pixels square
        // and decode back to the same text.
        assertEquals("0", activity.SDKGenerateQRCode("invite AB12", "", 200));
        BufferedImage image = ImageIO.read(png);
        assertEquals(200, image.getWidth());
        assertEquals(200, image.getHeight());
        assertEquals("invite AB12", decode(image));
        // A 16 by 16 logo filled red; i runs over all 256 pixels, at column i % 16 and row i / 16.
        BufferedImage logo = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 256; i++) {
            logo.setRGB(i % 16, i / 16, 0xFF0000);
        }
        File logoFile = new File(activity.getFilesDir(), "logo.png");
        ImageIO.write(logo, "png", logoFile);
        assertEquals("0", activity.SDKGenerateQRCode("with logo", logoFile.getPath(), 200));
        image = ImageIO.read(png);
        assertEquals("with logo", decode(image));
        // The centre pixel (100, 100) of the 200 pixel image must be the logo's red, with &
        // 0xFFFFFF dropping the alpha byte; so the logo sits over the middle and the code above
        // still decodes.
        assertEquals(0xFF0000, image.getRGB(100, 100) & 0xFFFFFF);
        assertEquals("1", activity.SDKGenerateQRCode("", "", 200));
    }

    /**
     * Feeds the image's packed ARGB pixels to ZXing's QR reader through a hybrid binarizer; decode
     * throws when it finds no code, which fails the calling test.
     */
    private static String decode(BufferedImage image) throws Exception {
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void goMarketOpensTheStorePage() {
        // With nothing registered for a market: link, GoMarket must fall back to the store's https
        // page for this package.
        activity.GoMarket("");
        Uri page = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), page.toString());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // Registering an activity for the market: intent makes it resolvable, and the next
        // GoMarket must then open that Uri instead.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        activity.GoMarket("");
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
