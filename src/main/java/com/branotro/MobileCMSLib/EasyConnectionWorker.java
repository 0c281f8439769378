/*
 * Looks up how to reach a device from its ID, on a background thread. run first sends the ID and
 * OEM to a lookup server over HTTP and reads the XML reply. If that gives no UPnP record and
 * UPnP-only mode is off, it asks the device itself through DeviceClient, which yields
 * hole-punching results. Either way, one Message goes to the handler: what is QueryResult, arg1 is
 * 1 on success and 0 otherwise, and obj is an EasyData when one was found. run reads the setter
 * fields, so set them before start().
 */
package com.branotro.MobileCMSLib;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 장치정보를 인터넷을 통해서 검색하는 기능만 담당하는 클래스로 네트웍 작업이므로 AsyncTask 클래스를 활용하거나 쓰레드로 구동되어야 한다.
 */
public class EasyConnectionWorker extends Thread {
    /**
     * Value of Message.what for the result, so a handler that serves several workers can tell this
     * reply apart.
     */
    public static final int QueryResult = 100;
    /**
     * Base query URL; run appends the dev_id and oem parameters to it.
     */
    public static final String UPNPServer = "http://upnp.vendor.example:8080/GetUpnpInfo.jsp?";

    public DeviceInfo deviceInfo = new DeviceInfo();
    /**
     * The one message that run fills in and sends at the end; arg1 and obj collect the outcome
     * along the way.
     */
    Message message = new Message();

    Handler mHandler = null;
    /**
     * The empty default fails the ID check in run, so setUniqueID must be called first.
     */
    String  mUniqueID = "";
    String  mOem = "syvalin";
    /**
     * When true, run skips the DeviceClient fallback and reports only the server result.
     */
    boolean mfgUpnpOnly = false;

    int result = 0;

    @Override
    public void run() {
        EasyData data = null;
        boolean fgFailed = false;

        message.what = QueryResult;
        // arg1 starts at 0, so every path that never marks success reports failure.
        message.arg1 = 0;
        // 장치 ID 정보 확인
        if (mUniqueID == null || mUniqueID.isEmpty() == true || mUniqueID.trim().length() < 3 ||
                mUniqueID.trim().length() > 10) {
            // IDs whose trimmed length is outside 3 to 10 are rejected here; for example "AB" or
            // an 11-character ID. The handler still gets a message, with arg1 0 and no obj.
            if (mHandler != null) {
                mHandler.sendMessage(message);
            }
            return;
        }
        data = new EasyData();
        try {
            // UPNPServer 주소로 접속하여 데이터를 가져옴
            HttpURLConnection conn = (HttpURLConnection) new URL(UPNPServer + "dev_id=" + URLEncoder.encode(mUniqueID, "UTF-8") + "&oem=" + mOem).openConnection();
            conn.connect();

            // Only an HTTP 200 reply is parsed; any other status leaves data empty, so the
            // fallback below runs.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                Document dom = null;
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // 외부 엔티티 확장 방지
                factory.setExpandEntityReferences(false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                try {
                    // A malformed body is only logged and leaves dom null, so parsing is skipped
                    // and the fallback runs.
                    dom = builder.parse(inputStream);
                } catch (SAXException e) {
                    e.printStackTrace();
                }
                inputStream.close();
                if (dom != null) {
                    // Only the first Values element is read. From each named child tag the code
                    // takes the trimmed text of its first child node; a missing tag leaves that
                    // field at its default.
                    NodeList list = dom.getElementsByTagName("Values");
                    int nLength = list.getLength();
                    if (list != null && nLength != 0) {
                        Element entries = null;
                        Element entry = null;
                        Node node = null;
                        String str = null;
                        entries = (Element) list.item(0);
                        if (entries != null) {
                            entry = (Element) entries.getElementsByTagName("DEV_ID").item(0);
                            if (entry != null) {
                                if ((node = entry.getFirstChild()) != null) {
                                    if ((str = node.getNodeValue()) != null) {
                                        data.mDeviceID = str.trim();
                                        // A DEV_ID value alone marks success: arg1 becomes 1 and
                                        // the type becomes UPNP, which also stops the fallback
                                        // from running.
                                        message.arg1 = 1;
                                        data.mConnectionType = Device.CONNECTIONTYPE_UPNP;
                                    }
                                }
                            }
                            entry = (Element) entries.getElementsByTagName("EXTERNAL_IP").item(0);
                            if (entry != null) {
                                if ((node = entry.getFirstChild()) != null) {
                                    if ((str = node.getNodeValue()) != null) {
                                        data.mExternalHost = str.trim();
                                    }
                                }
                            }
                            entry = (Element) entries.getElementsByTagName("EXTERNAL_PORT").item(0);
                            if (entry != null) {
                                if ((node = entry.getFirstChild()) != null) {
                                    if ((str = node.getNodeValue()) != null) {
                                        // The port text is trimmed and then parsed as a decimal
                                        // int; for example " 8080 " gives 8080.
                                        data.mExternalPort = Integer.parseInt(str.trim());
                                    }
                                }
                            }
                            entry = (Element) entries.getElementsByTagName("INTERNAL_IP").item(0);
                            if (entry != null) {
                                if ((node = entry.getFirstChild()) != null) {
                                    if ((str = node.getNodeValue()) != null) {
                                        data.mInternalHost = str.trim();
                                    }
                                }
                            }
                            entry = (Element) entries.getElementsByTagName("INTERNAL_PORT").item(0);
                            if (entry != null) {
                                if ((node = entry.getFirstChild()) != null) {
                                    if ((str = node.getNodeValue()) != null) {
                                        data.mInternalPort = Integer.parseInt(str.trim());
                                    }
                                }
                            }
                            entry = (Element) entries.getElementsByTagName("ADMIN_ID").item(0);
                            if (entry != null) {
                                if ((node = entry.getFirstChild()) != null) {
                                    if ((str = node.getNodeValue()) != null) {
                                        data.mUser = str.trim();
                                    }
                                }
                            }
                            entry = (Element) entries.getElementsByTagName("ADMIN_PW").item(0);
                            if (entry != null) {
                                if ((node = entry.getFirstChild()) != null) {
                                    if ((str = node.getNodeValue()) != null) {
                                        data.mPassword = str.trim();
                                    }
                                }
                            }
                        }
                        // obj is attached only when DEV_ID was found, so a reply without it sends
                        // no data from this branch.
                        if (data.mConnectionType == Device.CONNECTIONTYPE_UPNP) {
                            message.obj = data;
                        }
                    }
                }
            }
            // Reached only when no exception occurs; the caught exceptions are printed and control
            // falls through to the fallback with data still allocated.
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        // 서버 검색에 실패하면 DeviceClient로 검색 시도
        if (data.mConnectionType != Device.CONNECTIONTYPE_UPNP && mfgUpnpOnly == false) {
            try {
                // Only the ID identifies the device here: host, name and credentials are single
                // spaces, serial and mEasyConnection carry mUniqueID, and the type is
                // CONNECTIONTYPE_HOLE.
                Device device = new Device();
                device.mHost = " ";
                device.mHostname = " ";
                device.mUsername = " ";
                device.mPassword = " ";
                device.mSerial = mUniqueID;
                device.mEasyConnection = mUniqueID;
                device.mConnectionType = Device.CONNECTIONTYPE_HOLE;
                // 장치정보를 얻어오기 위하여 DeviceClient 클래스의 함수를 활용
                DeviceClient deviceClient = new DeviceClient();
                // The calls run in this order: initialize, then setDevice and queryInfo, and
                // terminate ends the session. Any exception in this block is swallowed, so the
                // message keeps whatever arg1 and obj were already set.
                deviceClient.initialize();
                deviceClient.setDevice(device);
                DeviceInfo deviceInfo = new DeviceInfo();
                int retCode = deviceClient.queryInfo(deviceInfo);
                if (retCode == MobileCMSLib.RetCodeCancel || deviceClient.getStatusCode() != 0) {
                    fgFailed = false;
                } else {
                    fgFailed = true;
                }

                if (fgFailed == false) {
                    // Only the ID, the external IP and port from queryInfo, and the HOLE type are
                    // filled; internal host and port, user and password stay unset.
                    data.mDeviceID = mUniqueID;
                    data.mExternalHost = deviceInfo.mHolePunchingLastExternIP;
                    data.mExternalPort = deviceInfo.mHolePunchingLastExternPort;
                    data.mConnectionType = device.mConnectionType;
                    message.obj = data;
                    message.arg1 = 1;
                }
                // 장치접속 종료
                deviceClient.terminate();
            } catch (Exception e) {
            }
        }
        // Every run that passes the ID check sends exactly one message here; with no handler set,
        // the result is dropped.
        if (mHandler != null) {
            mHandler.sendMessage(message);
        }
    }

    /**
     * Must be set before start(); the message is delivered on that handler's thread.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * 장치ID 입력
     *
     * @param uniqueid 장치ID
     */
    public void setUniqueID(String uniqueid) {
        // 모든 알파벳을 대문자로 변경
        mUniqueID = uniqueid.toUpperCase();
    }

    /**
     * The argument must be non-null, as with setUniqueID. The lowercased value goes into the query
     * without URL encoding.
     */
    public void setOem(String oem) {
        // OEM정보는 모두 소문자로 변경하여 저장함
        mOem = oem.toLowerCase();
    }

    // UPNP 서버 검색만 수행
    public void setUpnpOnly(boolean fgUpnpOnly) {
        mfgUpnpOnly = fgUpnpOnly;
    }

    /**
     * Result record sent as message.obj. It is an inner class, so each instance belongs to a
     * worker. The UPnP path fills every parsed tag; the fallback fills only the ID, the external
     * host and port, and the type. myIP, myHost and extra are not written in this file.
     */
    public class EasyData {
        public String mDeviceID;
        public String myIP;
        public String myHost;
        public String mInternalHost;
        public int mInternalPort;
        public String mExternalHost;
        public int mExternalPort;
        public String mUser;
        public String mPassword;
        public String extra;
        // 접속방법
        public int mConnectionType = 0;
    }
}
