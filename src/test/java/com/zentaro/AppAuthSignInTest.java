/*
 * Runs AppAuthManager's fetch, login, logout and tokenId against an OidcProvider, with AppDriver
 * playing the browser, and checks both the promise values and the provider URLs the module opens.
 * Each test gets a fresh provider built with the accepted client id and a fresh app, and the
 * provider is stopped afterward. The sign-in tests call configAndFetch first, since login before
 * fetch is rejected. The failure tests pin the rejection codes for an issuer where nothing
 * listens, a client the provider refuses and a code it refuses, with the provider's OAuth error as
 * the message.
 */
package com.zentaro;

import static com.zentaro.AppDriver.call;
import static com.zentaro.AppDriver.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.facebook.react.bridge.ReadableMap;

import oidc.OidcProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class AppAuthSignInTest {
    /**
     * The redirect URI that logout must send as post_logout_redirect_uri.
     */
    private static final String REDIRECT = "com.zentaro.pedreguer://oauth2redirect";

    private OidcProvider provider;
    private AppDriver app;

    @Before
    public void start() throws Exception {
        provider = new OidcProvider("zentaro-app");
        app = new AppDriver();
    }

    @After
    public void stop() {
        provider.stop();
    }

    /**
     * fetch has to settle with no rejection code before login or logout can run; the null second
     * map passes no screen texts.
     */
    private void configAndFetch(String clientId) throws Exception {
        app.module.config(map("issuer", provider.getIssuer(), "clientId", clientId), null);
        AppDriver.Result fetched = call(p -> app.module.fetch(p));
        assertTrue(fetched.settled);
        assertNull(fetched.code);
    }

    @Test
    public void loginFromTheShownScreenResolvesTokensAndLogoutSendsTheIdToken() throws Exception {
        configAndFetch("zentaro-app");
        call(p -> app.module.show("login", p));
        // The login screen is up when login is called, so the module's handling of a shown screen
        // is part of this flow.
        app.launchScreen();

        AppDriver.Result login = new AppDriver.Result();
        app.module.login(login);
        // The login screen is closed before the provider page is played, so MainActivity receives
        // its result first.
        app.closeScreen();
        Uri page = app.playProviderPage(location -> location);
        // clearQuery drops the request parameters, so only the authorization endpoint is compared.
        assertEquals(provider.getIssuer() + "/authorize", page.buildUpon().clearQuery().build().toString());
        AppDriver.await(login);

        ReadableMap token = ((ReadableMap) login.value).getMap("token");
        assertTrue(token.getString("access").startsWith("access-"));
        assertTrue(token.getString("refresh").startsWith("refresh-"));
        // expires must read as a UTC timestamp to whole seconds: four-digit year, month and day,
        // T, hours, minutes and seconds, then Z.
        assertTrue(token.getString("expires").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
        ReadableMap endpoints = ((ReadableMap) login.value).getMap("endpoints");
        assertEquals(provider.getIssuer() + "/authorize", endpoints.getString("login"));
        assertEquals(provider.getIssuer() + "/logout", endpoints.getString("logout"));
        assertEquals(provider.getIssuer() + "/userinfo", endpoints.getString("userinfo"));
        assertEquals(provider.getIssuer() + "/register", endpoints.getString("register"));
        // app.screen here is the screen that MainActivity started after the provider's result,
        // built by playProviderPage, not the login screen closed above, and it is already
        // finishing.
        assertTrue(app.screen.get().isFinishing());

        AppDriver.Result logout = new AppDriver.Result();
        app.module.logout(logout);
        Uri logoutPage = app.playProviderPage(location -> location);
        assertEquals(provider.getIssuer() + "/logout", logoutPage.buildUpon().clearQuery().build().toString());
        // The hint is the id token that login resolved.
        assertEquals(token.getString("id"), logoutPage.getQueryParameter("id_token_hint"));
        assertEquals(REDIRECT, logoutPage.getQueryParameter("post_logout_redirect_uri"));
        assertTrue(AppDriver.await(logout).settled);
        assertNull(logout.value);
        assertNull(logout.code);
    }

    @Test
    public void tokenIdSetsTheHintThatLogoutSends() throws Exception {
        configAndFetch("zentaro-app");
        // tokenId alone, with no login, sets the id token that the next logout sends.
        app.module.tokenId("earlier-id-token");
        app.module.logout(new AppDriver.Result());
        assertEquals("earlier-id-token", app.playProviderPage(location -> location).getQueryParameter("id_token_hint"));
    }

    @Test
    public void logoutBeforeAnyLoginSendsNoHintAndResolves() throws Exception {
        configAndFetch("zentaro-app");
        AppDriver.Result logout = new AppDriver.Result();
        app.module.logout(logout);
        // With no login and no tokenId, the logout URL carries no id_token_hint, and the promise
        // still resolves with no value.
        assertNull(app.playProviderPage(location -> location).getQueryParameter("id_token_hint"));
        assertTrue(AppDriver.await(logout).settled);
        assertNull(logout.code);
    }

    @Test
    public void loginBeforeFetchIsRejected() throws Exception {
        assertEquals("nooauthconfg", call(p -> app.module.login(p)).code);
    }

    @Test
    public void fetchFromAnIssuerWhereNothingAnswersIsRejected() throws Exception {
        int closedPort;
        // Port 0 gets a free port, and closing the socket leaves nothing listening there, so the
        // fetch cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        app.module.config(map("issuer", "https://127.0.0.1:" + closedPort), null);
        assertEquals("service_configuration_fetch_error", call(p -> app.module.fetch(p)).code);
    }

    @Test
    public void clientThatTheProviderRefusesFailsAuthentication() throws Exception {
        configAndFetch("unknown-app");
        AppDriver.Result login = new AppDriver.Result();
        app.module.login(login);
        app.playProviderPage(location -> location);
        // The provider's redirect carries an error, so AppDriver hands back an
        // AuthorizationException and login rejects with the OAuth error as message.
        assertEquals("authentication_error", AppDriver.await(login).code);
        assertEquals("unauthorized_client", login.message);
    }

    @Test
    public void codeThatTheProviderRefusesFailsTheTokenExchange() throws Exception {
        configAndFetch("zentaro-app");
        AppDriver.Result login = new AppDriver.Result();
        app.module.login(login);
        // Prefixing the code makes it one the provider never issued, so the token exchange is
        // refused with invalid_grant.
        app.playProviderPage(location -> location.replace("code=", "code=forged-"));
        assertEquals("token_echange_failed", AppDriver.await(login).code);
        assertEquals("invalid_grant", login.message);
    }
}
