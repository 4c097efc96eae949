package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import com.zalvetor.engine.GameManager;
import com.zalvetor.engine.GameMIDlet;

/**
 * Runnable with two modes, chosen through setRequestType before run. Mode 0 gathers the phone number,
 * user agent and IMEI, stores them and sets LoginState.loginType. Mode 1 fetches the server host
 * and port and saves them.
 */
public final class PhoneNumberFetcher implements Runnable {
    private String headerPath;
    private String servicePath;
    private String gatewayHost;
    private String gatewayIp;
    private String localGatewayUrl;
    private String requestPath;
    private String requestHost;

    private String headerNumber;

    private String lastResult;

    private String[] ipParts;
    public static String mobileNumber = "";
    public static String userAgent = "0";
    public static String imei = "0";
    private byte mode;
    private byte status;
    private byte attempt;
    private byte lineMode;
    private boolean localMode;

    /**
     * This constructor always sets localMode, so requests go to localGatewayUrl with the real host
     * carried in x-online-host.
     */
    public PhoneNumberFetcher(boolean isLocal) {
        headerPath = "test/getHeader.jsp";
        servicePath = "rdp/v5.1/serviceinfo.aspx?ua=Dopod830&ServiceID=85&flat=6&version=2.11";
        gatewayHost = "wap.monternet.com";
        gatewayIp = GameMIDlet.address("218.200.160.29");
        localGatewayUrl = "http://" + GameMIDlet.address("10.0.0.172") + "/";
        headerNumber = null;
        mode = 0;
        attempt = 0;
        lineMode = 1;
        localMode = true;
    }

    /**
     * requestPath and requestHost serve mode 1. localMode is false, so the URL is built directly
     * from requestHost.
     */
    public PhoneNumberFetcher(String string, String string2, boolean isLocal) {
        headerPath = "test/getHeader.jsp";
        servicePath = "rdp/v5.1/serviceinfo.aspx?ua=Dopod830&ServiceID=85&flat=6&version=2.11";
        gatewayHost = "wap.monternet.com";
        gatewayIp = GameMIDlet.address("218.200.160.29");
        localGatewayUrl = "http://" + GameMIDlet.address("10.0.0.172") + "/";
        headerNumber = null;
        mode = 0;
        attempt = 0;
        lineMode = 1;
        requestPath = string;
        requestHost = string2;
        localMode = false;
    }

    public final void setRequestType(byte operMode) {
        mode = operMode;
    }

    /**
     * Type 0 looks for the calling-line header echo in either spelling, and type 1 looks for the
     * mdn tag. It returns the run of digits right after the token, which may be empty. It returns
     * null when the token is absent.
     */
    private static String extractHeaderNumber(String data, byte type) {
        if (data == null) {
            return null;
        }
        String token = null;
        int length = 0;
        String txt = null;
        int index;
        if (type == 0) {
            token = "x-up-calling-line-id=";
            if ((index = data.indexOf(token)) == -1) {
                token = "X-Up-Calling-Line-ID=";
                index = data.indexOf(token);
            }
        } else {
            token = "<mdn>";
            index = data.indexOf(token);
        }
        if (index == -1) {
            return null;
        }
        String after = data.substring(index + token.length());
        StringBuffer sb = new StringBuffer();
        if ((length = after.length()) > 0) {
            for (int i = 0; i < length; i++) {
                char aChar;
                if ((aChar = after.charAt(i)) < '0' || aChar > '9') {
                    break;
                }
                sb.append(aChar);
            }
        }
        txt = sb.toString();
        return txt.trim();
    }

    private static String getUA(String data, byte type) {
        if (data == null) {
            return null;
        }
        String token;
        int index;
        int end = 0;
        // For type 0, the value runs from after the token up to the UNTRUSTED marker.
        if (type == 0) {
            token = "User-Agent=";
            index = data.indexOf(token);
            end = data.indexOf("UNTRUSTED");
        } else {
            token = "User-Agent:";
            index = data.indexOf(token);
        }
        new StringBuffer().append("index=").append(index).toString();
        if (index == -1) {
            return null;
        }
        new StringBuffer().append("endindex=").append(end).toString();
        return data.substring(index + token.length(), end).trim();
    }

    /**
     * Attempt 0 loads the header echo page, attempt 1 the service info page, and mode 1 uses
     * requestPath. Every exception is swallowed, so callers judge success only by headerNumber and
     * lastResult.
     */
    private void fetchResponse(byte attempt, byte encoding) {
        String url = "";
        InputStreamReader reader = null;
        HttpConnection conn = null;
        InputStream is = null;
        try {
            String referer = "";
            switch (mode) {
            case 0:
                if (localMode) {
                    if (attempt == 0) {
                        url = new StringBuffer().append(localGatewayUrl).append(headerPath).toString();
                        referer = gatewayHost;
                    } else {
                        url = new StringBuffer().append(localGatewayUrl).append(servicePath).toString();
                        referer = gatewayIp;
                    }
                } else if (attempt == 0) {
                    url = new StringBuffer().append(gatewayHost).append(headerPath).toString();
                } else {
                    url = new StringBuffer().append(gatewayIp).append(servicePath).toString();
                }
                break;
            case 1:
                if (localMode) {
                    url = new StringBuffer().append(localGatewayUrl).append(requestPath).toString();
                    referer = requestHost;
                } else {
                    url = new StringBuffer().append("http://").append(requestHost).append("/").append(requestPath).toString();
                }
                break;
            }
            new StringBuffer().append("url=").append(url).toString();
            conn = (HttpConnection) Connector.open(url, 1, true);
            if (localMode) {
                conn.setRequestProperty("x-online-host", referer);
            }
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            // Any status other than 200 is treated as failure.
            if (code != 200) {
                throw new Exception();
            }
            if ((is = conn.openDataInputStream()) == null) {
                throw new Exception();
            }
            reader = new InputStreamReader(is, "UTF-8");
            boolean done = false;
            while (!done) {
                String line;
                new StringBuffer().append("reader:").append(line = readLine(reader, encoding)).toString();
                if (line != null) {
                    switch (attempt) {
                    case 0:
                    case 1:
                        lastResult = null;
                        if ((lastResult = extractHeaderNumber(line, attempt)) != null) {
                            headerNumber = lastResult;
                        }
                        // The user agent is replaced only while the current one is shorter than 2
                        // characters. Scanning stops once a number is held and the agent is longer
                        // than 2.
                        if (userAgent == null || userAgent.length() < 2) {
                            lastResult = null;
                            lastResult = getUA(line, attempt);
                            if (lastResult != null) {
                                userAgent = lastResult;
                            }
                        }
                        if (headerNumber != null && userAgent != null && userAgent.length() > 2) {
                            done = true;
                        }
                        break;
                    default:
                        // Any other attempt takes the first text returned as the whole body.
                        lastResult = line;
                        new StringBuffer().append("body=").append(lastResult).toString();
                        done = true;
                        break;
                    }
                } else {
                    done = true;
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream and connection are closed whether or not reading succeeded.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Layout: three UTF strings, in order number, user agent, IMEI, matching what run writes. A
     * missing record or a read failure keeps the previous static values.
     */
    private static void loadStoredInfo() {
        byte[] data = GameUtils.loadRecord("phone", 1);
        try {
            if (data == null) {
                throw new Exception();
            }
            ByteArrayInputStream buf = new ByteArrayInputStream(data);
            DataInputStream inputStream;
            mobileNumber = (inputStream = new DataInputStream(buf)).readUTF();
            userAgent = inputStream.readUTF();
            imei = inputStream.readUTF();
            buf.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout: a UTF host followed by an int port.
     */
    public static void saveIpAddress(String host, int port) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream out;
            (out = new DataOutputStream(buf)).writeUTF(host);
            out.writeInt(port);
            GameUtils.saveRecord(buf.toByteArray(), "ipaddress", 1);
            out.close();
            buf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Several vendor system properties are tried in a fixed order, and the first non-null one
     * wins. Only digits are kept, so "35-12 34" becomes "351234". When none is set the result is
     * "0".
     */
    private static String readImei() {
        String value = null;
        value = System.getProperty("com.nokia.mid.imei");
        if (null == value) {
            value = System.getProperty("com.sonyericsson.imei");
        }
        if (null == value) {
            value = System.getProperty("com.samsung.imei");
        }
        if (null == value && (value = System.getProperty("IMEI")) == null) {
            value = System.getProperty("phone.imei");
        }
        if (null == value) {
            value = System.getProperty("com.siemens.IMEI");
        }
        if (value == null) {
            value = "0";
        } else {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < value.length(); i++) {
                char aChar;
                if ((aChar = value.charAt(i)) >= '0' && aChar <= '9') {
                    sb.append(aChar);
                }
            }
            value = sb.toString();
            value = value.trim();
        }
        return value;
    }

    public final void run() {
        switch (mode) {
        case 0:
            if (GameUtils.hasRecordStore("phone")) {
                loadStoredInfo();
                // A stored IMEI is re-read only when it is shorter than 2 characters. A stored
                // agent longer than 2 switches readLine to mode 0.
                if (imei == null || imei.length() < 2) {
                    imei = readImei();
                }
                if (userAgent != null && userAgent.length() > 2) {
                    lineMode = 0;
                }
            } else {
                String ua = null;
                if (null == (ua = System.getProperty("microedition.platform"))) {
                    // The second lookup uses the same key with a trailing space.
                    ua = System.getProperty("microedition.platform ");
                }
                userAgent = ua == null ? "0" : ua.trim();
                imei = readImei();
            }
            // The header page is tried twice, then the service page once. A number under 11 digits
            // counts as failure.
            attempt = 0;
            fetchResponse(attempt, lineMode);
            if (headerNumber == null || headerNumber.length() < 11) {
                fetchResponse(attempt, lineMode);
            }
            if (headerNumber == null || headerNumber.length() < 11) {
                attempt = 1;
                fetchResponse(attempt, lineMode);
            }

            if (headerNumber == null || headerNumber.length() < 11) {
                status = 2;
            } else {
                status = 1;
                mobileNumber = headerNumber;
            }
            // The record is written even on failure, so the agent and IMEI are kept and
            // mobileNumber retains its prior value.
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                DataOutputStream out;
                (out = new DataOutputStream(buf)).writeUTF(mobileNumber);
                out.writeUTF(userAgent);
                out.writeUTF(imei);
                GameUtils.saveRecord(buf.toByteArray(), "phone", 1);
                out.close();
                buf.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (status == 1) {
                new StringBuffer().append("\u624b\u673a\u53f7\u7801\u83b7\u53d6\u6210\u529f: ").append(mobileNumber).append(":UA=").append(userAgent).append(";IMEI=").append(imei).toString();
                clearState();
            } else if (status == 2) {
                clearState();
            }
            // status 1 means success and 2 means failure. It is copied to the login type either
            // way.
            LoginState.loginType = status;
            break;
        case 1:
            // -1 selects the default branch in both fetchResponse and readLine.
            attempt = -1;
            lineMode = -1;
            fetchResponse(attempt, lineMode);
            if (lastResult == null) {
                status = 2;
            } else {
                ipParts = GameUtils.splitString(lastResult, ',');
                // The reply must be three comma-separated fields, the first equal to 10000. Field
                // 1 becomes the host and field 2 the port.
                if (ipParts != null && ipParts.length == 3 && Integer.parseInt(ipParts[0]) == 10000) {
                    status = 1;
                } else {
                    status = 2;
                }
            }
            if (status == 1) {
                new StringBuffer().append("IP\u83b7\u53d6\u6210\u529f: ").append(ipParts[1].concat(ipParts[2])).toString();
                GameManager.serverHost = ipParts[1];
                GameManager.serverPort = Integer.parseInt(ipParts[2].trim());
                clearState();
            } else if (status == 2) {
                clearState();

                // On failure a fixed host and port are used. Either way, the result is saved
                // below.
                GameManager.serverHost = GameMIDlet.address("203.0.113.10");
                GameManager.serverPort = 7878;
            }
            saveIpAddress(GameManager.serverHost, GameManager.serverPort);
            break;
        }
    }

    /**
     * Collects every character up to end of stream into one string. Mode 1 keeps carriage returns,
     * and other modes drop them along with line feeds. It returns null only when nothing was read.
     */
    private static String readLine(InputStreamReader reader, byte encoding) {
        int ch = 0;
        byte ch2 = 0;
        StringBuffer buf = new StringBuffer();
        try {
            while ((ch = reader.read()) != -1) {
                ch2 = (byte) 1;
                char c = (char) ch;
                switch (encoding) {
                case 1:
                    if (c != '\n') {
                        buf.append(c);
                    }
                    break;
                default:
                    if (c != '\r' && c != '\n') {
                        buf.append(c);
                    }
                    break;
                case 0:
                    if (c != '\n' && c != '\r') {
                        buf.append(c);
                    }
                    break;
                }
            }
            if (ch2 == 0) {
                return null;
            }
            String t = buf.toString();
            buf = null;
            return t;
        } catch (EOFException e) {
            if (buf.length() > 0) {
                return buf.toString();
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Releases the gateway URL parts once run has finished with them.
     */
    public final void clearState() {
        headerPath = null;
        servicePath = null;
        gatewayHost = null;
        gatewayIp = null;
        localGatewayUrl = null;
    }
}
