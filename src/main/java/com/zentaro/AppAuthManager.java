/*
 * A React Native module that runs OpenID Connect login and logout through the AppAuth library,
 * optionally behind a full-screen AppAuthActivity overlay. JavaScript calls config, then fetch,
 * which loads the issuer's discovery document into oauthConfig and derives a separate logout
 * configuration. login and logout store the promise and target state; if the overlay is up,
 * dismissing it produces an RC_VIEW result that starts the browser flow, otherwise the flow starts
 * at once. Browser results return through onActivityResult by request code, login results go on to
 * a token exchange, and the stored promise is settled through respondOk or respondErr.
 */
package com.zentaro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenResponse;

import org.json.JSONObject;

/**
 * Registers itself as an ActivityEventListener in the constructor, so activities it starts for
 * result from the current activity report back to onActivityResult.
 */
public class AppAuthManager extends ReactContextBaseJavaModule implements ActivityEventListener {
    /**
     * Request codes tell onActivityResult which of the three started activities returned: the
     * overlay view, the login browser flow or the logout browser flow.
     */
    private static final int RC_VIEW = 50;
    private static final int RC_AUTH_LOGIN = 100;
    private static final int RC_AUTH_LOGOUT = 101;

    /**
     * Promise of the login or logout in progress. A new login or logout call replaces it, and
     * respondOk and respondErr take and clear it so it is settled at most once.
     */
    private Promise currentPromise;

    private Activity reactActivity;

    /**
     * Overlay texts, passed to AppAuthActivity as extras and replaceable through config.
     */
    private String kLoginText = "Logging in Summit Peaks";
    private String kWelcomeText = "Welcome to Summit Peaks!";
    private String kLogoutText = "See you soon!";
    private String kButtonText = "Let's go!";

    /**
     * Set only when fetch succeeds; authorize and unauthorize reject with nooauthconfg while it is
     * null.
     */
    private AuthorizationServiceConfiguration oauthConfig = null;
    /**
     * Built together with oauthConfig in fetch, with the end session endpoint in the authorization
     * endpoint slot, so a logout can be sent as an authorization request.
     */
    private AuthorizationServiceConfiguration oauthConfigUnauth = null;

    /**
     * Defaults until config supplies values; fetch reads kIssuer, so config must run before the
     * first fetch.
     */
    private String kIssuer = "https://id.resort.example";
    private String kClientId = "YOUR_CLIENT_ID";
    private String kRedirectLogin = "com.example.resortapp://oauth2redirect";
    private String kRedirectLogout = "com.example.resortapp://oauth2redirect";

    private String kIdTokenHint = null;

    /**
     * Tell the RC_VIEW handler in onActivityResult whether to start authorize, unauthorize or
     * nothing once the overlay closes.
     */
    private static final int STATE_NO_PROCESS = 0;
    private static final int STATE_IN_LOGIN_PROCESS = 1;
    private static final int STATE_IN_LOGOUT_PROCESS = 2;

    private int currentState = STATE_NO_PROCESS;

    /**
     * Makes the RC_VIEW handler start the flow only once per login or logout call; login and
     * logout reset it to false.
     */
    private boolean currentStateRedirected = false;

    public AppAuthManager(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // Without this registration onActivityResult would never be called and no login or logout
        // promise would settle.
        this.reactContext.addActivityEventListener(this);
    }

    private final ReactApplicationContext reactContext;

    @Override
    public String getName() {
        // The name under which JavaScript reaches this module among the React Native native
        // modules.
        return "AppAuthManager";
    }


    /**
     * Uses errorDescription, falling back to the error code only when the description is null; if
     * both are null the result is null.
     */
    private String getErrorMessage(AuthorizationException e) {
        return e.errorDescription == null && e.error != null ? e.error : e.errorDescription;
    }

    /**
     * Returns -1 when there is no current activity, 0 when the overlay is already showing (nothing
     * is started), and 1 after starting it.
     */
    private int createViewInstance(String type) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            return -1;
        }
        if (AppAuthActivity.activity != null) {
            return 0;
        }

        Intent intent = new Intent(reactContext, AppAuthActivity.class);
        intent.putExtra("ttype", type);
        intent.putExtra("tlogin", kLoginText);
        intent.putExtra("twelcome", kWelcomeText);
        intent.putExtra("tlogout", kLogoutText);
        intent.putExtra("tbutton", kButtonText);
        if (currentState == STATE_NO_PROCESS) {
            intent.setFlags(intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else {
            intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (!type.equals("login")) {
            intent.setFlags(intent.FLAG_ACTIVITY_NO_ANIMATION);
        }

        // Started for result with RC_VIEW, so when the overlay finishes, onActivityResult
        // continues a pending login or logout.
        currentActivity.startActivityForResult(intent, RC_VIEW);
        return 1;
    }

    /**
     * Same overlay and extras, but started without a result, so closing it never reaches the
     * RC_VIEW branch; returns 0 if the overlay is already showing.
     */
    private int createViewWithoutResult(String type) {
        Activity currentActivity = getCurrentActivity();
        if (AppAuthActivity.activity != null) {
            return 0;
        }

        Intent intent = new Intent(reactContext, AppAuthActivity.class);
        intent.putExtra("ttype", type);
        intent.putExtra("tlogin", kLoginText);
        intent.putExtra("twelcome", kWelcomeText);
        intent.putExtra("tlogout", kLogoutText);
        intent.putExtra("tbutton", kButtonText);
        intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(intent.FLAG_ACTIVITY_NO_ANIMATION);

        currentActivity.startActivity(intent);
        return 1;
    }

    /**
     * Finishes the overlay and clears the static reference so later calls see no overlay;
     * finishing an overlay started for result is what delivers the RC_VIEW result.
     */
    private void dismissViewInstance() {
        if (AppAuthActivity.activity != null) {
            AppAuthActivity.activity.finish();
            AppAuthActivity.activity = null;
        }
    }

    //UTC timestamp
    private String formatTimestamp(Long timestamp) {
        // The value is milliseconds since the epoch, formatted in UTC; for example 0 becomes
        // 1970-01-01T00:00:00Z.
        Date date = new Date(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(date);
    }

    /**
     * Returns an empty string when the key is absent or reading it fails, so callers never see a
     * JSON exception.
     */
    private String getDocVal(JSONObject obj, String key) {
        try {
            return obj.getString(key);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Builds a configuration from two discovery entries, the end session endpoint as authorization
     * endpoint and the token endpoint; a missing entry gives an empty string to Uri.parse.
     */
    private AuthorizationServiceConfiguration generateLogoutHackServiceConfiguration(AuthorizationServiceConfiguration conf) {
        String endp = getDocVal(conf.discoveryDoc.docJson, "end_session_endpoint");
        String tokenp = getDocVal(conf.discoveryDoc.docJson, "token_endpoint");
        return new AuthorizationServiceConfiguration(Uri.parse(endp), Uri.parse(tokenp));
    }

    /**
     * Copies the discovery document, points its authorization and device authorization endpoints
     * at the end session endpoint and parses the copy; on any exception it returns the
     * configuration it was given.
     */
    private AuthorizationServiceConfiguration generateLogoutHackServiceConfiguration2(AuthorizationServiceConfiguration confhasend) {
        try {
            JSONObject obj = new JSONObject(confhasend.discoveryDoc.docJson.toString());
            String endp = getDocVal(confhasend.discoveryDoc.docJson, "end_session_endpoint");
            obj.put("authorization_endpoint", endp);
            obj.put("device_authorization_endpoint", endp);
            Log.d("APPAUTHMAN", "cloned doc");
            Log.d("APPAUTHMAN", obj.toString());
            return AuthorizationServiceConfiguration.fromJson(obj);
        } catch (Exception e) {
        }
        return confhasend;
    }

    /**
     * Produces {token: {access, id, refresh, expires}, endpoints: {login, logout, userinfo,
     * register}}; endpoint URLs come from oauthConfig's discovery document, so oauthConfig must be
     * set, which authorize already required.
     */
    private WritableMap mapResponse(TokenResponse tresponse, AuthorizationResponse response) {
        WritableMap result = Arguments.createMap();
        WritableMap tokens = Arguments.createMap();
        WritableMap endpoints = Arguments.createMap();

        tokens.putString("access", tresponse.accessToken);
        tokens.putString("id", tresponse.idToken);
        tokens.putString("refresh", tresponse.refreshToken);
        // expires is left out entirely when the token response carries no expiration time.
        if (tresponse.accessTokenExpirationTime != null) {
            tokens.putString("expires", formatTimestamp(tresponse.accessTokenExpirationTime));
        }

        endpoints.putString("login", getDocVal(this.oauthConfig.discoveryDoc.docJson, "authorization_endpoint"));
        endpoints.putString("logout", getDocVal(this.oauthConfig.discoveryDoc.docJson, "end_session_endpoint"));
        endpoints.putString("userinfo", getDocVal(this.oauthConfig.discoveryDoc.docJson, "userinfo_endpoint"));
        endpoints.putString("register", getDocVal(this.oauthConfig.discoveryDoc.docJson, "registration_endpoint"));

        result.putMap("token", tokens);
        result.putMap("endpoints", endpoints);
        return result;
    }

    private void gettokens(AuthorizationResponse response) {
        // The exchange is started from the main looper; the callback disposes the service only
        // after the exchange completes.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AuthorizationService serv = new AuthorizationService(reactContext);
                serv.performTokenRequest(
                        response.createTokenExchangeRequest(),
                        new AuthorizationService.TokenResponseCallback() {
                            @Override
                            public void onTokenRequestCompleted(
                                    TokenResponse tokenResponse, AuthorizationException authException) {
                                serv.dispose();
                                // Closes the waiting screen shown by createViewWithoutResult
                                // before the promise is settled.
                                dismissViewInstance();
                                if (tokenResponse != null) {
                                    Log.d("APPAUTHMAN", "auth ok");
                                    // The new id token becomes the hint that a later unauthorize
                                    // sends to the end session endpoint.
                                    kIdTokenHint = tokenResponse.idToken;
                                    respondOk(mapResponse(tokenResponse, response));
                                } else {
                                    Log.d("APPAUTHMAN", "acces err");
                                    respondErr("token_echange_failed", getErrorMessage(authException));
                                }
                            }
                        }
                );
            }
        });
    }

    /**
     * Starts the browser authorization with the code response type and the openid profile
     * offline_access scope; the result comes back under RC_AUTH_LOGIN.
     */
    private void authorize() {
        Activity currentActivity = getCurrentActivity();
        if (this.oauthConfig == null) {
            respondErr("nooauthconfg", "nooauthconf");
            return;
        }

        AuthorizationRequest req =
                new AuthorizationRequest.Builder(oauthConfig, kClientId, "code", Uri.parse(this.kRedirectLogin))
                        .setScope("openid profile offline_access")
                        .build();

        Log.d("APPAUTHMAN", "Perform request: " + req.toUri().toString());

        // From API 21 the AppAuth intent is started for result; on older versions a pending result
        // for the same request code is handed to AppAuth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AuthorizationService service = new AuthorizationService(this.reactContext);
            Intent postService = service.getAuthorizationRequestIntent(req);
            service.dispose();
            currentActivity.startActivityForResult(postService, RC_AUTH_LOGIN);
        } else {
            new AuthorizationService(currentActivity).performAuthorizationRequest(req, currentActivity.createPendingResult(RC_AUTH_LOGIN, new Intent(), 0));
        }
    }

    /**
     * Sends the logout as an authorization request against oauthConfigUnauth, whose authorization
     * endpoint is the end session endpoint, so the browser opens the end session page with
     * post_logout_redirect_uri and, if known, id_token_hint.
     */
    private void unauthorize() {
        Activity currentActivity = getCurrentActivity();
        if (this.oauthConfig == null) {
            respondErr("nooauthconfg", "nooauthconf");
            return;
        }
        HashMap<String, String> additionalParameters = new HashMap<>();
        // kIdTokenHint is null until a token exchange succeeds or tokenId() sets it; the hint is
        // left out until then, because AppAuth refuses null parameter values.
        if (this.kIdTokenHint != null) {
            additionalParameters.put("id_token_hint", this.kIdTokenHint);
        }
        additionalParameters.put("post_logout_redirect_uri", this.kRedirectLogout);

        // The null check above is on oauthConfig; fetch sets oauthConfigUnauth in the same step,
        // so both are set together.
        AuthorizationRequest req = new AuthorizationRequest.Builder(this.oauthConfigUnauth, this.kClientId, "code", Uri.parse(this.kRedirectLogout))
                .setScope("openid")
                .setAdditionalParameters(additionalParameters)
                .build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AuthorizationService service = new AuthorizationService(this.reactContext);
            Intent postService = service.getAuthorizationRequestIntent(req);
            service.dispose();
            currentActivity.startActivityForResult(postService, RC_AUTH_LOGOUT);
        } else {
            new AuthorizationService(currentActivity).performAuthorizationRequest(req, currentActivity.createPendingResult(RC_AUTH_LOGOUT, new Intent(), 0));
        }
    }


    /**
     * Resolves a promise with null on the main looper, for calls that only report completion and
     * do not touch currentPromise.
     */
    private void respondLater(Promise promise) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.e("APPAUTHMAN", "respond later call");
                promise.resolve(null);
            }
        });
    }

    /**
     * Rejects a promise on the main looper without touching currentPromise or currentState.
     */
    private void rejectLater(Promise promise, String code, String msg) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.e("APPAUTHMAN", "reject later call");
                promise.reject(code, msg);
            }
        });
    }

    /**
     * Takes and clears currentPromise before anything else, so a second completion finds null and
     * returns; the state is reset only when a promise was pending.
     */
    private void respondOk(final Object response) {
        Promise promise = this.currentPromise;
        this.currentPromise = null;
        if (promise == null) return;
        this.currentState = STATE_NO_PROCESS;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                promise.resolve(response);
            }
        });
    }

    /**
     * Unlike respondOk, the state is reset even when no promise is pending.
     */
    private void respondErr(final String code, final String msg) {
        final Promise promise = this.currentPromise;
        this.currentPromise = null;
        this.currentState = STATE_NO_PROCESS;
        if (promise == null) {
            return;
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                promise.reject(code, msg);
            }
        });
    }


    /**
     * Any key missing from auth keeps its current value, except that missing redirects default to
     * the package name plus ://oauth2redirect; if auth is null, every auth field, redirects
     * included, keeps its value.
     */
    @ReactMethod
    public void config(ReadableMap auth, ReadableMap text) {
        if (auth != null) {
            if (auth.hasKey("issuer")) {
                this.kIssuer = auth.getString("issuer");
            }
            if (auth.hasKey("clientId")) {
                this.kClientId = auth.getString("clientId");
            }
            if (auth.hasKey("loginredirect")) {
                this.kRedirectLogin = auth.getString("loginredirect");
            } else {
                this.kRedirectLogin = getReactApplicationContext().getPackageName() + "://oauth2redirect";
            }
            if (auth.hasKey("logoutredirect")) {
                this.kRedirectLogout = auth.getString("logoutredirect");
            } else {
                this.kRedirectLogout = getReactApplicationContext().getPackageName() + "://oauth2redirect";
            }
        }
        // Each text replaces its default only when its key is present.
        if (text != null) {
            if (text.hasKey("login")) {
                this.kLoginText = text.getString("login");
            }
            if (text.hasKey("logout")) {
                this.kLogoutText = text.getString("logout");
            }
            if (text.hasKey("button")) {
                this.kButtonText = text.getString("button");
            }
            if (text.hasKey("welcome")) {
                this.kWelcomeText = text.getString("welcome");
            }
        }
    }

    /**
     * Once a configuration is loaded, fetch resolves at once, so a later change of issuer through
     * config has no effect.
     */
    @ReactMethod
    public void fetch(final Promise promise) {
        if (this.oauthConfig != null) {
            respondLater(promise);
            return;
        }
        AuthorizationServiceConfiguration.fetchFromIssuer(Uri.parse(this.kIssuer),
                new AuthorizationServiceConfiguration.RetrieveConfigurationCallback() {

                    @Override
                    public void onFetchConfigurationCompleted(@Nullable AuthorizationServiceConfiguration serviceConfiguration, @Nullable AuthorizationException ex) {
                        if (serviceConfiguration != null) {
                            oauthConfig = serviceConfiguration;
                            // The logout configuration is derived from the same discovery document
                            // so both stay in step.
                            oauthConfigUnauth = generateLogoutHackServiceConfiguration(serviceConfiguration);
                            respondLater(promise);
                            return;
                        }
                        if (ex != null) {
                            rejectLater(promise, "service_configuration_fetch_error", getErrorMessage(ex));
                            return;
                        }
                        // Reached only when AppAuth reports neither a configuration nor an
                        // exception.
                        rejectLater(promise, "service_configuration_fetch_error", "unknown");
                    }
                });
    }

    /**
     * Replaces the id_token_hint for the next logout; the next successful token exchange
     * overwrites it.
     */
    @ReactMethod
    public void tokenId(final String kIdTokenHint) {
        Log.e("APPAUTHMAN", "called set id token");
        this.kIdTokenHint = kIdTokenHint;
    }

    /**
     * Always resolves. With an overlay already up (result 0), it switches that overlay's content;
     * welcome and logout have their own screens and any other type shows the login screen. A
     * result of -1, with no current activity, changes nothing.
     */
    @ReactMethod
    public void show(String type, Promise promise) {
        int resp = createViewInstance(type);
        if (resp == 0) {
            if (type.equals("welcome")) {
                AppAuthActivity.activity.showWelcome(this.kWelcomeText, this.kButtonText);
            } else if (type.equals("logout")) {
                AppAuthActivity.activity.showLogout(this.kLogoutText);
            } else {
                AppAuthActivity.activity.showLogin(this.kLoginText);
            }
        }
        respondLater(promise);
    }

    /**
     * Closing the overlay here can also deliver an RC_VIEW result and so start a pending login or
     * logout.
     */
    @ReactMethod
    public void hide(Promise promise) {
        dismissViewInstance();
        this.respondLater(promise);
    }

    /**
     * With the overlay up, authorization starts only when the overlay's RC_VIEW result arrives
     * after dismissViewInstance; without it, authorize runs at once.
     */
    @ReactMethod
    public void login(final Promise promise) {
        Log.e("APPAUTHMAN", "called login");
        this.currentPromise = promise;
        this.currentState = STATE_IN_LOGIN_PROCESS;
        this.currentStateRedirected = false;
        if (AppAuthActivity.activity != null) {
            Log.e("APPAUTHMAN", "with view. wait for release:");
        } else {
            Log.e("APPAUTHMAN", "without view, log directly");
            this.authorize();
            return;
        }
        this.dismissViewInstance();
    }

    /**
     * Follows the same path as login, with unauthorize as the flow started either at once or on
     * the RC_VIEW result.
     */
    @ReactMethod
    public void logout(final Promise promise) {
        Log.e("APPAUTHMAN", "called logout");
        this.currentPromise = promise;
        this.currentState = STATE_IN_LOGOUT_PROCESS;
        this.currentStateRedirected = false;
        if (AppAuthActivity.activity != null) {
            Log.e("APPAUTHMAN", "with view. wait for release:");
        } else {
            Log.e("APPAUTHMAN", "without view, logout directly");
            this.unauthorize();
            return;
        }

        this.dismissViewInstance();
    }

    /**
     * Only logs; incoming redirects are handled through activity results, not here.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Log.d("APPAUTHMAN", String.format("On new intent %s", intent.getDataString()));
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        Log.d("APPAUTHMAN", String.format("My activity result request code %d resultCode %d", requestCode, resultCode));
        if (requestCode == RC_AUTH_LOGIN) {
            // With no data intent there is no response to read, so the login promise is rejected.
            if (intent == null) {
                Log.d("APPAUTHMAN", "no auth intent data");
                respondErr("authentication_error", "data intent is null");
                return;
            }

            AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
            AuthorizationException error = AuthorizationException.fromIntent(intent);

            if (error != null) {
                Log.d("APPAUTHMAN", "auth exception");
                respondErr("authentication_error", getErrorMessage(error));
            } else {
                // Shows the overlay as a waiting screen without a result, so closing it in
                // gettokens does not start another flow.
                createViewWithoutResult("login");
                gettokens(response);
            }
            return;
        } else if (requestCode == RC_AUTH_LOGOUT) {
            // The logout promise is resolved with null whatever the result code or intent.
            respondOk(null);
            return;
        } else if (requestCode == RC_VIEW) {
            // The flow for the current login or logout call starts only on the first RC_VIEW
            // result; further RC_VIEW results are ignored until login or logout resets the flag.
            if (this.currentStateRedirected) {
                return;
            }
            this.currentStateRedirected = true;
            // With STATE_NO_PROCESS, as after hide with no login or logout pending, nothing is
            // started.
            if (this.currentState == STATE_IN_LOGIN_PROCESS) {
                this.authorize();
            } else if (this.currentState == STATE_IN_LOGOUT_PROCESS) {
                this.unauthorize();
            }
            return;
        }
    }
}
