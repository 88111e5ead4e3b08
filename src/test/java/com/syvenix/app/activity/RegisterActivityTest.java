/*
 * Covers registration by phone with an SMS code and by email, the terms and privacy links, and the
 * refusals. The screen's own checks give immediate toasts; the server's refusals arrive
 * asynchronously, so those toasts are waited for. A successful registration must start the main
 * screen, finish this one and store the new account and uid in shared preferences. In phone mode
 * one field takes the SMS code, and in email mode that same field takes the address.
 */
package com.syvenix.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.syvenix.app.R;
import com.syvenix.app.TestSupport;
import com.syvenix.app.utils.SpHandler;
import com.syvenix.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 and 6: sign up by phone with an SMS code or by email, and the terms and privacy pages. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    /**
     * The register screen, set up again for each test.
     */
    private RegisterActivity register;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        register = Robolectric.setupActivity(RegisterActivity.class);
    }

    /**
     * Puts text into one field of the register screen.
     */
    private void fill(int id, String text) {
        ((EditText) register.findViewById(id)).setText(text);
    }

    /**
     * Fills the code or account field and both password fields, then taps register; the agreement
     * box is left as the caller set it.
     */
    private void submit(String accountOrCode, String password, String confirm) {
        fill(R.id.et_register_account_or_code, accountOrCode);
        fill(R.id.et_register_password, password);
        fill(R.id.et_register_password_confirm, confirm);
        register.findViewById(R.id.tv_register).performClick();
    }

    private void assertOpensMainAs(String account) throws Exception {
        assertEquals(MainActivity.class.getName(),
                LoginActivityTest.nextStarted(register).getComponent().getClassName());
        assertTrue(register.isFinishing());
        assertEquals(account, SpHandler.getInstance(register).getString("account"));
        // The tests expect the new account to get uid "u11".
        assertEquals("u11", SpHandler.getInstance(register).getString("user_uid"));
    }

    // Job 5: get a code for a new number, then register with it.
    @Test
    public void registerByPhoneWithSmsCode() throws Exception {
        fill(R.id.et_register_phone, "13811112222");
        register.findViewById(R.id.tv_register_phone_code).performClick();
        TestSupport.waitFor(() -> BackendServer.store().lastSms("13811112222") != null);
        // While the code is pending, the code button stays disabled.
        assertFalse(register.findViewById(R.id.tv_register_phone_code).isEnabled());

        ((CheckBox) register.findViewById(R.id.cb_user_protocol)).setChecked(true);
        // The code the backend last sent to this number is used as the code field.
        submit(BackendServer.store().lastSms("13811112222"), "pass123", "pass123");
        assertOpensMainAs("13811112222");
    }

    // Job 6: the terms and privacy links open their pages; email mode registers; unticked agreement does nothing.
    @Test
    public void registerByEmailAndReadTerms() throws Exception {
        register.findViewById(R.id.tv_user_terms).performClick();
        Intent terms = shadowOf(register).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("服务条款", terms.getStringExtra("title"));
        // Each link opens WebActivity with a title and a backend page URL.
        assertEquals("http://localhost:18080/page/terms", terms.getStringExtra("url"));
        register.findViewById(R.id.tv_user_policy).performClick();
        assertEquals("http://localhost:18080/page/privacy",
                shadowOf(register).getNextStartedActivity().getStringExtra("url"));

        // Switching to email mode makes the code field take the email address.
        register.findViewById(R.id.tv_register_switch_mode).performClick();
        submit("new@example.com", "pass123", "pass123");
        // With the agreement unticked, register shows no toast and does nothing.
        assertNull(ShadowToast.getTextOfLatestToast());
        ((CheckBox) register.findViewById(R.id.cb_user_protocol)).setChecked(true);
        // Ticking the box and tapping again reuses the fields already filled.
        register.findViewById(R.id.tv_register).performClick();
        assertOpensMainAs("new@example.com");
    }

    // The screen's checks, and the server's refusals mapped to their own messages (the code button comes back).
    @Test
    public void badInputAndTakenAccountsAreRefused() throws Exception {
        ((CheckBox) register.findViewById(R.id.cb_user_protocol)).setChecked(true);
        submit("123456", "pass123", "pass123");
        // No phone number in phone mode is reported as an empty account.
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        fill(R.id.et_register_phone, "13811112222");
        submit("123456", "pass123", "pass124");
        // Mismatched passwords are caught on the screen before any request.
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        submit("123456", "pass123", "pass123");
        // A valid form with a wrong code reaches the server, whose refusal maps to this message.
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        fill(R.id.et_register_phone, "13800000001");
        register.findViewById(R.id.tv_register_phone_code).performClick();
        // A number that is already registered is refused when the code is requested.
        TestSupport.waitFor(() -> "手机号已经被注册，请使用其他手机号".equals(ShadowToast.getTextOfLatestToast()));
        // After that refusal the code button is usable again.
        assertTrue(register.findViewById(R.id.tv_register_phone_code).isEnabled());

        register.findViewById(R.id.tv_register_switch_mode).performClick();
        submit("lihua@example.com", "pass123", "pass123");
        // An email that is already registered is refused with its own message.
        TestSupport.waitFor(() -> "邮箱已经被注册，请使用其他邮箱".equals(ShadowToast.getTextOfLatestToast()));
    }
}
