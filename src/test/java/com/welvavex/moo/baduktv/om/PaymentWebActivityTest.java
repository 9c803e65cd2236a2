/*
 * For each product, starts the payment screen, picks the product in its spinner and presses pay.
 * RecordingWebView then shows the address and leading fields of the form that the screen posts. A
 * separate test checks the gateway WebView's mixed-content setting and the intent built from a
 * link the gateway follows.
 */
package com.welvavex.moo.baduktv.om;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Spinner;

import com.welvavex.moo.baduktv.om.data.DataManager;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/**
 * The form posted to the payment gateway for each product, with the amount read from the
 * product's label in each language.
 */
@Config(shadows = RecordingWebView.class)
public class PaymentWebActivityTest extends AppTestCase {

    /**
     * The order matches the spinner positions: position i selects PRODUCTS[i], and the amounts
     * passed to assertPostedAmounts follow the same order.
     */
    private static final String[] PRODUCTS = { "liveDay", "liveMonth", "vodDay", "vodMonth", "allDay", "allMonth" };

    private void assertPostedAmounts(String... amounts) {
        // These are set before each screen starts, so they show up as ShopOrderNo and as both
        // UserID and UserName.
        DataManager.getInstance().setShopOrderId("BTV00000042");
        DataManager.getInstance().setAutoEmailAddress("viewer@baduk.example");
        for (int i = 0; i < PRODUCTS.length; i++) {
            PaymentWebActivity payment = start(PaymentWebActivity.class, new Intent());
            ((Spinner) payment.findViewById(R.id.pay_spinner)).setSelection(i);
            // Idling lets the spinner's selection land before the pay button is pressed.
            idle();
            payment.findViewById(R.id.pay_btn).performClick();

            RecordingWebView gateway = Shadow.extract(payment.findViewById(R.id.webview));
            assertEquals("https://pay.cjsystems.co.kr/SmartPayment/SmartPayCreditcard.aspx", gateway.postedUrl);
            // Only the part before &RedirectUrl= is compared, so the redirect value is not pinned;
            // for i = 1 in English, the field that must match is GoodsName=liveMonth together with
            // AmountTotal=30.
            assertEquals("PayMethod=Creditcard&ShopOrderNo=BTV00000042&GoodsName=" + PRODUCTS[i]
                    + "&ShopID=YOUR_SHOP_ID&UserID=viewer@baduk.example&UserName=viewer@baduk.example&AmountTotal="
                    + amounts[i], gateway.postedData.substring(0, gateway.postedData.indexOf("&RedirectUrl=")));
        }
    }

    @Test
    public void postsTheDollarAmountOfEachProduct() {
        // Under the default locale each label yields a dollar amount, for example vodMonth posts
        // 20.
        assertPostedAmounts("3", "30", "2", "20", "4", "40");
    }

    @Test
    @Config(qualifiers = "ko")
    public void postsTheWonAmountOfEachProductInKorean() {
        // Under the Korean qualifier each label yields won, here a thousand times the dollar
        // figure, so liveDay posts 3000 instead of 3.
        assertPostedAmounts("3000", "30000", "2000", "20000", "4000", "40000");
    }

    @Test
    public void gatewayPageLoadsNoInsecureContentAndOpensOnlyBrowsableScreens() {
        PaymentWebActivity payment = start(PaymentWebActivity.class, new Intent());
        WebView gateway = payment.findViewById(R.id.webview);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, gateway.getSettings().getMixedContentMode());

        // The gateway hands back to the app through its own scheme.
        followLink(gateway, "intent://baduktv#Intent;scheme=cjp;package=com.welvavex.moo.baduktv.om;end");
        Intent opened = shadowOf(payment).getNextStartedActivity();
        assertEquals("cjp://baduktv", opened.getDataString());
        assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(opened.getComponent());
    }
}
