/*
 * Carries the parameters of one request from the web side in a single flat object shared by many
 * request kinds: module and status, a selfie flag, cache and timeout settings, a byte range and
 * size limit, path and MIME type, peripheral, service and characteristic identifiers with a value,
 * a payment URL, a store key, link and content text, and event names with nested event payloads.
 * fromJson parses JSON into one instance using org.json opt* defaults and builds nested objects
 * only when their keys exist. Callers read the fields that match the module; the rest keep
 * defaults.
 */
package in.braderel.sdk.model;

import com.elvevo.models.DortaRixRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class JsRequestData {

    private String module;
    private String status;
    /**
     * After fromJson this holds optBoolean's result, so it is false rather than null when
     * "isSelfie" is absent; direct constructor callers may still pass null.
     */
    private Boolean isSelfie=Boolean.FALSE;
    private Boolean isFromCache;
    /**
     * Filled from the lowercase JSON key "timeout" and 0 when absent; no unit is applied or
     * checked in this class.
     */
    private long timeOut;
    private int maxSize;
    /**
     * Byte range read from "startByte" and "endByte"; each becomes 0 when missing and is stored
     * exactly as given.
     */
    private int startByte, endByte;
    private String path;
    private String mimeType;
    private String peripheral;
    private Boolean doScan;
    private String serviceID, characteristicID;
    private String value;
    private DortaRixRequest dortaRixRequestData;
    private String amazonPaymentUrl;
    /**
     * Final with no setter: parsed once from the JSON key "stringKey" and fixed for the object's
     * lifetime, as are link and content below.
     */
    private final String dataStoreKey;
    private final String link;
    private final String content;
    private BranchPayloadData branchEventPayload;
    private ClevertapInitData clevertapInitData;
    private String eventName;
    /**
     * Both event payloads share one type but come from different keys, "event_data" here and
     * "event_params" for clevertapParamsData, and each stays null when its key is absent.
     */
    private ClevertapEventData clevertapEventData;
    private ClevertapEventData clevertapParamsData;
    private EventConfig eventConfig;

    public EventConfig getEventConfig() {
        return eventConfig;
    }

    public void setEventConfig(EventConfig eventConfig) {
        this.eventConfig = eventConfig;
    }

    public BranchPayloadData getBranchEventPayload() {
        return branchEventPayload;
    }

    /**
     * Parameters are positional and their order differs from the field order: peripheral, doScan,
     * serviceID, characteristicID and value come before mimeType, and startBytes and endBytes feed
     * startByte and endByte. A caller passing strings in field order would swap values without any
     * error.
     */
    public JsRequestData(final String module,
                         final String status,
                         Boolean isSelfie,
                         Boolean isFromCache,
                         long timeOut,
                         int maxSize,
                         int startBytes,
                         int endBytes,
                         String path,
                         String peripheral,
                         Boolean doScan,
                         String serviceID,
                         String characteristicID,
                         String value,
                         final String mimeType,
                         DortaRixRequest dortaRixRequestData,
                         String amazonPaymentUrl,
                         String dataStoreKey,
                         final String link,
                         final String content,
                         BranchPayloadData branchEventPayload,
                         ClevertapInitData clevertapInitData,
                         String eventName,
                         ClevertapEventData clevertapEventData,
                         ClevertapEventData clevertapParamsData,
                         EventConfig eventConfig) {

        this.module = module;
        this.status = status;
        this.isSelfie=isSelfie;
        this.isFromCache=isFromCache;
        this.timeOut=timeOut;
        this.maxSize=maxSize;
        this.startByte=startBytes;
        this.endByte=endBytes;
        this.path=path;
        this.mimeType=mimeType;
        this.peripheral=peripheral;
        this.doScan=doScan;
        this.serviceID=serviceID;
        this.characteristicID=characteristicID;
        this.value=value;
        this.dortaRixRequestData = dortaRixRequestData;
        this.amazonPaymentUrl = amazonPaymentUrl;
        this.dataStoreKey = dataStoreKey;
        this.link = link;
        this.content = content;
        this.branchEventPayload = branchEventPayload;
        this.clevertapInitData = clevertapInitData;
        this.eventName = eventName;
        this.clevertapEventData = clevertapEventData;
        this.clevertapParamsData = clevertapParamsData;
        this.eventConfig = eventConfig;
    }


    public String getModule() {
        return module;
    }

    public void setModule(final String module) {
        this.module = module;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public Boolean getSelfie() {
        return isSelfie;
    }

    public void setSelfie(Boolean selfie) {
        isSelfie = selfie;
    }

    public Boolean getFromCache() {
        return isFromCache;
    }

    public void setFromCache(Boolean fromCache) {
        isFromCache = fromCache;
    }

    public long getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(long timeOut) {
        this.timeOut = timeOut;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getStartByte() {
        return startByte;
    }

    public void setStartByte(int startByte) {
        this.startByte = startByte;
    }

    public int getEndByte() {
        return endByte;
    }

    public void setEndByte(int endByte) {
        this.endByte = endByte;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) { this.mimeType = mimeType; }

    public String getPeripheral() {
        return peripheral;
    }

    public void setPeripheral(String peripheral) {
        this.peripheral = peripheral;
    }

    public Boolean getDoScan() {
        return doScan;
    }

    public void setDoScan(Boolean doScan) {
        this.doScan = doScan;
    }

    public String getServiceID() {
        return serviceID;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public String getCharacteristicID() {
        return characteristicID;
    }

    public void setCharacteristicID(String characteristicID) {
        this.characteristicID = characteristicID;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


    public DortaRixRequest getDortaRixRequestData() {
        return dortaRixRequestData;
    }

    public void setDortaRixRequestData(DortaRixRequest dortaRixRequestData) {
        this.dortaRixRequestData = dortaRixRequestData;
    }

    public String getAmazonPaymentUrl() {
        return amazonPaymentUrl;
    }

    public void setAmazonPaymentUrl(String amazonPaymentUrl) {
        this.amazonPaymentUrl = amazonPaymentUrl;
    }

    public String getDataStoreKey() {
        return this.dataStoreKey;
    }

    public String getLink() { return link; }

    public String getContent() { return content; }

    public void setBranchEventPayload(BranchPayloadData branchEventPayload) {
        this.branchEventPayload = branchEventPayload;
    }

    public ClevertapInitData getClevertapInitData() {
        return clevertapInitData;
    }

    public void setClevertapInitData(ClevertapInitData clevertapInitData) {
        this.clevertapInitData = clevertapInitData;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public ClevertapEventData getClevertapEventData() {
        return clevertapEventData;
    }

    public void setClevertapEventData(ClevertapEventData clevertapEventData) {
        this.clevertapEventData = clevertapEventData;
    }

    public ClevertapEventData getClevertapParamsData() {
        return clevertapParamsData;
    }

    public void setClevertapParamsData(ClevertapEventData clevertapParamsData) {
        this.clevertapParamsData = clevertapParamsData;
    }

    /**
     * Returns null for null or empty input and also for any JSONException raised while parsing,
     * which is printed and swallowed, so callers must null-check the result rather than rely on
     * the declared exception. Example: "{}" yields an object with empty strings, zeros, false
     * flags and null nested payloads, while "{bad" yields null.
     */
    public static JsRequestData fromJson(String inputString) throws JSONException {
        if (inputString == null || inputString.isEmpty())
            return null;
        try {
            JSONObject jsObject = new JSONObject(inputString);
            // optString gives "" for a missing key, so string fields are never null after parsing
            // and a missing key looks the same as an explicit empty string.
            String module=jsObject.optString("module");
            String status=jsObject.optString("status");
            // The JSON key is "timeout" while the field is timeOut; {"timeout":5000} gives 5000
            // and a missing key gives 0.
            long timeOut=jsObject.optLong("timeout",0);
            // optInt and optBoolean default to 0 and false, so numeric and flag fields cannot
            // signal absence: a missing maxSize is indistinguishable from maxSize 0.
            int maxSize=jsObject.optInt("maxSize");
            Boolean isSelfie=jsObject.optBoolean("isSelfie");
            Boolean isFromCache=jsObject.optBoolean("isFromCache");
            int startByte=jsObject.optInt("startByte");
            int endByte=jsObject.optInt("endByte");
            String path=jsObject.optString("path");
            String mimeType=jsObject.optString("mimeType");
            String peripheral=jsObject.optString("peripheral");
            Boolean doScan=jsObject.optBoolean("doScan");
            String serviceID=jsObject.optString("serviceID");
            String characteristicID=jsObject.optString("characteristicID");
            String value=jsObject.optString("value");
            // Several JSON keys differ from the field names: "event_name" feeds eventName,
            // "paymentUrl" feeds amazonPaymentUrl and "stringKey" feeds dataStoreKey.
            String eventName=jsObject.optString("event_name");
            String amazonPaymentUrl=jsObject.optString("paymentUrl");
            String dataStoreKey = jsObject.optString("stringKey");
            String link=jsObject.optString("link");
            String content=jsObject.optString("content");


            // Nested payloads start null and are built only when their key exists, so their
            // getters return null for requests that omit them.
            DortaRixRequest dortaRixRequest = null;
            BranchPayloadData branchPayloadData = null;
            ClevertapInitData clevertapInitData = null;
            ClevertapEventData clevertapEventData = null;
            ClevertapEventData clevertapParamsData = null;
            EventConfig eventConfig = null;

            // has() is true for any value under the key; if that value is not a JSON object,
            // getJSONObject throws and the whole parse returns null through the catch below. The
            // key is spelled "dortarixRequest".
            if(jsObject.has("dortarixRequest")){
                dortaRixRequest = new DortaRixRequest(jsObject.getJSONObject("dortarixRequest"));
            }

            if(jsObject.has("branchEventPayload")){
                branchPayloadData = new BranchPayloadData(jsObject.getJSONObject("branchEventPayload"));
            }

            if(jsObject.has("clevertapInitPayload")){
                clevertapInitData = new ClevertapInitData(jsObject.getJSONObject("clevertapInitPayload"));
            }

            if(jsObject.has("event_data")){
                clevertapEventData = new ClevertapEventData(jsObject.getJSONObject("event_data"));
            }
            if(jsObject.has("event_params")){
                clevertapParamsData = new ClevertapEventData(jsObject.getJSONObject("event_params"));
            }
            if(jsObject.has("event_config")){
                eventConfig = new EventConfig(jsObject.getJSONObject("event_config"));
            }

        // Argument order must match the constructor exactly, since many neighbouring parameters
        // share the type String or Boolean and a swap would still compile.
        return new JsRequestData(
                module,
                status,
                isSelfie,
                isFromCache,
                timeOut,
                maxSize,
                startByte,
                endByte,
                path,
                peripheral,
                doScan,
                serviceID,
                characteristicID,
                value,
                mimeType,
                dortaRixRequest,
                amazonPaymentUrl,
                dataStoreKey,
                link,
                content,
                branchPayloadData,
                clevertapInitData,
                eventName,
                clevertapEventData,
                clevertapParamsData,
                eventConfig
    );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
