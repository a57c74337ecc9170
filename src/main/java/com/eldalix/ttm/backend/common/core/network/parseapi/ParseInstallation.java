/*
 * Keeps one installation record. getCurrentInstallation loads it lazily from the keychain, or
 * creates one with a random UUID, and saveInstallation writes each local change back to the
 * keychain. save fills in device fields from the platform hardware object, stores them locally,
 * then saves to the server through ParseObject.
 */
package com.eldalix.ttm.backend.common.core.network.parseapi;

import com.eldalix.ttm.backend.common.CommonPlatformClasses;
import com.eldalix.ttm.backend.common.platform.AbstractHardwareDevice;
import com.eldalix.ttm.backend.common.core.UserDefaults;
import com.eldalix.ttm.backend.common.core.keychain.IKeychain;
import com.eldalix.ttm.backend.common.core.logging.LogLevel;
import com.eldalix.ttm.backend.common.core.logging.TMLog;
import com.eldalix.ttm.backend.common.core.network.parseapi.callbacks.IParseObjectOperationCallback;

import java.util.Locale;
import java.util.UUID;
import java.util.logging.Logger;

import handlers.ObjectSaveCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model Parse Installation.
 */
public class ParseInstallation extends ParseObject{

    /**
     * Set by initialize and stays null until the first getCurrentInstallation call.
     */
    public static ParseInstallation current=null;

    public static final LogLevel logLevel = LogLevel.info;
    public static final Logger logger = TMLog.getLogger(ParseInstallation.class, logLevel.level);
    public static final UserDefaults userDefaults = UserDefaults.getInstance();
    public static final IKeychain keychain= CommonPlatformClasses.getInstance().getKeychain();

    /**
     * A new installation is written to the keychain at once, before any server save.
     */
    public ParseInstallation(String installationId) {
        super("installations");
        useDefaultAcl=false;
        put("installationId",installationId);
        saveInstallation();
    }

    /**
     * Restores from stored JSON without writing it back.
     */
    public ParseInstallation(JSONObject json) {
        super("installations",json);
        useDefaultAcl=false;
    }

    /**
     * Synchronized so that concurrent first calls made here create only one installation.
     */
    public synchronized static ParseInstallation getCurrentInstallation(){
        if(current!=null){
            return current;
        }
        initialize();
        return current;
    }
    
    @Override
    public String getPath() {
        // Returns an empty prefix in place of the base "/classes".
        return "";
    }

    public static void initialize() {

        // A copy in user defaults is moved into the keychain and removed, as ParseCurrentUser does
        // for the user.
        if(userDefaults.getString("parseInstallation")!=null){
            keychain.put("parseInstallation",userDefaults.getString("parseInstallation"));

            userDefaults.setBoolean("installationIdSaved", true);
            userDefaults.remove("parseInstallation");
        }

        JSONObject installation=null;

        // The keychain is read only when the saved flag is set; JSON that cannot be parsed is
        // logged and treated as missing.
        if(userDefaults.getBoolean("installationIdSaved")){
            String jsonInstallation=keychain.get("parseInstallation");

            if(jsonInstallation!=null){
                try {
                    installation = new JSONObject(jsonInstallation);
                } catch (JSONException e) {
                    logger.severe("Cannot parse installationId JSON " + jsonInstallation);
                }
            }
        }

        // With nothing stored, a random UUID becomes the installation id.
        if (installation == null) {
            String installationId = UUID.randomUUID().toString();
            if (logLevel.isVerbose()) {
                logger.fine("Installation ID not in cache - creating with " + installationId);
            }
            current = new ParseInstallation(installationId);
        }
        else {
            if (logLevel.isVerbose()) {
                logger.fine(new StringBuilder("Installation ID is in - using ").append(installation.toString()).toString());
            }
            current = new ParseInstallation(installation);
        }

    }

    @Override
    public void save(final IParseObjectOperationCallback callback) {

        // Device fields are rewritten from the hardware object on every save.
        AbstractHardwareDevice ahd=CommonPlatformClasses.getInstance().hardwareDevice;

        put("appIdentifier",ahd.getPlatform());
        put("appVersion",ahd.getManufacturer());
        put("systemVersion",ahd.getModel());
        put("buildNumber",ahd.getOsVersion());
        put("timeZone",ahd.getBrand());
        // Device type ordinals 1, 2 and 3 are sent as "ios", and any other as "android".
        int ordinal = ahd.getDeviceType().ordinal();
        if (ordinal != 1 && ordinal != 2 && ordinal != 3) {
            put("deviceType", "android");
        } else {
            put("deviceType", "ios");
        }
        put("localeIdentifier",Locale.getDefault().getCountry()+"_"+Locale.getDefault().getVariant());

        // The local copy is updated before the server save, so it keeps the new fields even if
        // that save fails.
        saveInstallation();

        super.save(new ObjectSaveCallback(this, callback));
    }

    /**
     * Stores the encoded data under "parseInstallation", along with the saved flag that initialize
     * checks.
     */
    public final void saveInstallation(){
        String s= ParseSingleton.getInstance().encoder.encode(data).toString();

        keychain.put("parseInstallation",s);
        userDefaults.setBoolean("installationIdSaved", true);
    }

}
