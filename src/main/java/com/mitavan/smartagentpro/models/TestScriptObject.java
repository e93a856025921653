/*
 * Holds one test script as a tree of settings: a top-level object with a name, version, access
 * point name, overall duration and a TCP window graph flag, plus one optional settings group for
 * each kind of test. Every group is a static nested class that can flatten itself into an Android
 * Parcel and be rebuilt from one through its CREATOR. Each group writes its fields in a fixed
 * order in writeToParcel, and its Parcel constructor reads them back in that same order, so the
 * two must always change together. The three list-based groups carry MultipleTest entries, whose
 * own parcel layout is embedded inside theirs.
 */
package com.mitavan.smartagentpro.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Top-level container for a script. Only the nested groups have parcel code; this outer class has
 * none, and its fields are reached only through the plain getters and setters below.
 */
public class TestScriptObject {

    /**
     * Stored as free text; nothing in this class parses or compares versions.
     */
    private String version;
    private String testName;
    /**
     * Like every group field below, this starts as null with either constructor and is filled only
     * by its setter, so any reader must check for null before using it.
     */
    private SpeedTestSetting speedTestSettings;
    private LatencyTestSetting latencyTestSettings;
    private CallTestSetting callTestSettings;
    private WhatsAppTestSetting whatsAppTestSettings;
    private FacebookTestSetting facebookTestSettings;
    private InstagramTestSetting instagramTestSettings;
    private YoutubeTestSetting youtubeTestSettings;
    private SpotifyTestSetting spotifyTestSettings;
    private ConnectivityTestSetting connectivityTestSettings;
    private CapacityTestSetting capacityTestSettings;
    private IdleTestSetting idleTestSettings;
    /**
     * Access point name kept as the text it is given, with no format check.
     */
    private String apn;
    private  BrowsingTestSetting browsingTestSettings;
    private FileTransferTestSetting fileTransferTestSettings;
    /**
     * A Java boolean field, so it is false until setTcpWindowGraph(true) is called.
     */
    private boolean tcpWindowGraph;
    /**
     * Script-wide duration as text. It is independent of the duration fields inside
     * CallTestSetting, IdleTestSetting, ConnectivityTestSetting and CapacityTestSetting; no code
     * here keeps them consistent.
     */
    private String duration;

    /**
     * Leaves every field at its Java default: null for all references and false for
     * tcpWindowGraph.
     */
    public TestScriptObject() {
    }


    /**
     * Sets only the name; version, apn, duration and all groups remain null.
     */
    public TestScriptObject(String testName) {
        this.testName = testName;
    }



    public String getApn() {
        return apn;
    }

    /**
     * Like the other group getters, returns the stored object itself, so changes made through the
     * result change this script.
     */
    public BrowsingTestSetting getBrowsingTestSettings() {
        return browsingTestSettings;
    }

    public CallTestSetting getCallTestSettings() {
        return callTestSettings;
    }

    public CapacityTestSetting getCapacityTestSettings() {
        return capacityTestSettings;
    }

    public ConnectivityTestSetting getConnectivityTestSettings() {
        return connectivityTestSettings;
    }

    public String getDuration() {
        return duration;
    }

    public FacebookTestSetting getFacebookTestSettings() {
        return facebookTestSettings;
    }

    public FileTransferTestSetting getFileTransferTestSettings() {
        return fileTransferTestSettings;
    }

    public IdleTestSetting getIdleTestSettings() {
        return idleTestSettings;
    }

    public InstagramTestSetting getInstagramTestSettings() {
        return instagramTestSettings;
    }

    public LatencyTestSetting getLatencyTestSettings() {
        return latencyTestSettings;
    }

    public SpeedTestSetting getSpeedTestSettings() {
        return speedTestSettings;
    }

    public SpotifyTestSetting getSpotifyTestSettings() {
        return spotifyTestSettings;
    }

    public String getTestName() {
        return testName;
    }

    public String getVersion() {
        return version;
    }

    public WhatsAppTestSetting getWhatsAppTestSettings() {
        return whatsAppTestSettings;
    }

    public YoutubeTestSetting getYoutubeTestSettings() {
        return youtubeTestSettings;
    }

    /**
     * Uses the "is" prefix because the field is a primitive boolean; every other accessor uses
     * "get".
     */
    public boolean isTcpWindowGraph() {
        return tcpWindowGraph;
    }

    /**
     * Like the other setters, stores the value as given, with no validation and no copy; passing
     * null clears the field.
     */
    public void setApn(String apn) {
        this.apn = apn;
    }

    /**
     * Keeps a reference to the caller's group, so later edits to that same group object show up in
     * this script.
     */
    public void setBrowsingTestSettings(BrowsingTestSetting browsingTestSettings) {
        this.browsingTestSettings = browsingTestSettings;
    }

    public void setCallTestSettings(CallTestSetting callTestSettings) {
        this.callTestSettings = callTestSettings;
    }

    public void setCapacityTestSettings(CapacityTestSetting capacityTestSettings) {
        this.capacityTestSettings = capacityTestSettings;
    }

    public void setConnectivityTestSettings(ConnectivityTestSetting connectivityTestSettings) {
        this.connectivityTestSettings = connectivityTestSettings;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setFacebookTestSettings(FacebookTestSetting facebookTestSettings) {
        this.facebookTestSettings = facebookTestSettings;
    }

    public void setFileTransferTestSettings(FileTransferTestSetting fileTransferTestSettings) {
        this.fileTransferTestSettings = fileTransferTestSettings;
    }

    public void setIdleTestSettings(IdleTestSetting idleTestSettings) {
        this.idleTestSettings = idleTestSettings;
    }

    public void setInstagramTestSettings(InstagramTestSetting instagramTestSettings) {
        this.instagramTestSettings = instagramTestSettings;
    }

    public void setLatencyTestSettings(LatencyTestSetting latencyTestSettings) {
        this.latencyTestSettings = latencyTestSettings;
    }

    public void setSpeedTestSettings(SpeedTestSetting speedTestSettings) {
        this.speedTestSettings = speedTestSettings;
    }

    public void setSpotifyTestSettings(SpotifyTestSetting spotifyTestSettings) {
        this.spotifyTestSettings = spotifyTestSettings;
    }

    public void setTcpWindowGraph(boolean tcpWindowGraph) {
        this.tcpWindowGraph = tcpWindowGraph;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setWhatsAppTestSettings(WhatsAppTestSetting whatsAppTestSettings) {
        this.whatsAppTestSettings = whatsAppTestSettings;
    }

    public void setYoutubeTestSettings(YoutubeTestSetting youtubeTestSettings) {
        this.youtubeTestSettings = youtubeTestSettings;
    }

    /**
     * Settings for a speed test: eight text fields, all parcelled as strings in declaration order.
     */
    public static class SpeedTestSetting implements android.os.Parcelable {

        private String protocol;
        private String location;
        private String serverAddress;
        /**
         * The iperf server, port and target bandwidths are kept as text; a port given as "5201"
         * stays the string "5201", and nothing here converts it to a number.
         */
        private String iperfServer;
        private String iperfPort;
        private String iperfTargetBandwidthDl;
        private String iperfTargetBandwidthUl;
        /**
         * Count of parallel TCP connections, also kept as text and never parsed in this class.
         */
        private String parallelConnectionsTcp;

        public SpeedTestSetting() {
        }

        /**
         * Reads the eight strings in exactly the order writeToParcel writes them, protocol first
         * and parallelConnectionsTcp last. Since every field is a string, a mismatch would not
         * fail; values would silently land in the wrong fields.
         */
        protected SpeedTestSetting(Parcel in) {
            protocol = in.readString();
            location = in.readString();
            serverAddress = in.readString();
            iperfServer = in.readString();
            iperfPort = in.readString();
            iperfTargetBandwidthDl = in.readString();
            iperfTargetBandwidthUl = in.readString();
            parallelConnectionsTcp = in.readString();
        }

        /**
         * Writes each field with writeString, which accepts null; readString then returns null, so
         * unset fields survive a round trip as null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(protocol);
            dest.writeString(location);
            dest.writeString(serverAddress);
            dest.writeString(iperfServer);
            dest.writeString(iperfPort);
            dest.writeString(iperfTargetBandwidthDl);
            dest.writeString(iperfTargetBandwidthUl);
            dest.writeString(parallelConnectionsTcp);
        }

        /**
         * Zero means the flattened content holds no file descriptors; this is true of every group
         * here, since they write only strings, lists, bytes and ints.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The Parcel framework finds this public static field by its name CREATOR when
         * unparcelling, so it must keep that name and stay static.
         */
        public static final Creator<SpeedTestSetting> CREATOR = new Creator<SpeedTestSetting>() {
            @Override
            public SpeedTestSetting createFromParcel(Parcel in) {
                return new SpeedTestSetting(in);
            }

            @Override
            public SpeedTestSetting[] newArray(int size) {
                // Returns an array of the given size whose slots are all null; the framework fills
                // it when reading typed arrays.
                return new SpeedTestSetting[size];
            }
        };

        public String getIperfPort() {
            return iperfPort;
        }

        public String getIperfServer() {
            return iperfServer;
        }

        public String getIperfTargetBandwidthDl() {
            return iperfTargetBandwidthDl;
        }

        public String getIperfTargetBandwidthUl() {
            return iperfTargetBandwidthUl;
        }

        public String getLocation() {
            return location;
        }

        public String getParallelConnectionsTcp() {
            return parallelConnectionsTcp;
        }

        public String getProtocol() {
            return protocol;
        }

        public String getServerAddress() {
            return serverAddress;
        }

        public void setIperfPort(String iperfPort) {
            this.iperfPort = iperfPort;
        }

        public void setIperfServer(String iperfServer) {
            this.iperfServer = iperfServer;
        }

        public void setIperfTargetBandwidthDl(String iperfTargetBandwidthDl) {
            this.iperfTargetBandwidthDl = iperfTargetBandwidthDl;
        }

        public void setIperfTargetBandwidthUl(String iperfTargetBandwidthUl) {
            this.iperfTargetBandwidthUl = iperfTargetBandwidthUl;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setParallelConnectionsTcp(String parallelConnectionsTcp) {
            this.parallelConnectionsTcp = parallelConnectionsTcp;
        }

        public void setProtocol(String protocol) {
            this.protocol = protocol;
        }

        public void setServerAddress(String serverAddress) {
            this.serverAddress = serverAddress;
        }
    }

    /**
     * Settings for a browsing test: a single list of website strings.
     */
    public static class BrowsingTestSetting implements android.os.Parcelable {
        /**
         * Null until set or read from a parcel; the getter hands out this same list instance.
         */
        private ArrayList<String> websites;

        public BrowsingTestSetting() {
        }

        protected BrowsingTestSetting(Parcel in) {
            // createStringArrayList returns null if a null list was written, and otherwise a new
            // list with the same strings in the same order; an empty list comes back as a new
            // empty list.
            websites = in.createStringArrayList();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeStringList writes the element count followed by each string, and it also
            // accepts a null list.
            dest.writeStringList(websites);
        }

        public static final Creator<BrowsingTestSetting> CREATOR = new Creator<BrowsingTestSetting>() {
            @Override
            public BrowsingTestSetting createFromParcel(Parcel in) {
                return new BrowsingTestSetting(in);
            }

            @Override
            public BrowsingTestSetting[] newArray(int size) {
                return new BrowsingTestSetting[size];
            }
        };

        /**
         * Returns the live list, so adding or removing entries through the result changes this
         * group directly.
         */
        public ArrayList<String> getWebsites() {
            return websites;
        }

        public void setWebsites(ArrayList<String> websites) {
            this.websites = websites;
        }
    }

    /**
     * Settings for a call test: phone number, duration, count and interval, all as text.
     */
    public static class CallTestSetting implements android.os.Parcelable {
        private String phoneNumber;
        /**
         * Separate from the outer script duration and from the other groups' durations.
         */
        private String duration;
        private String callNumber;
        private String callInterval;

        public CallTestSetting() {
        }

        /**
         * Read order must match writeToParcel: phoneNumber, duration, callNumber, callInterval.
         */
        protected CallTestSetting(Parcel in) {
            phoneNumber = in.readString();
            duration = in.readString();
            callNumber = in.readString();
            callInterval = in.readString();
        }

        /**
         * Any field added here must be added at the same position in the Parcel constructor above.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(phoneNumber);
            dest.writeString(duration);
            dest.writeString(callNumber);
            dest.writeString(callInterval);
        }

        @Override
        public int describeContents() {
            return 0;
        }


        public static final Creator<CallTestSetting> CREATOR = new Creator<CallTestSetting>() {
            @Override
            public CallTestSetting createFromParcel(Parcel in) {
                return new CallTestSetting(in);
            }

            @Override
            public CallTestSetting[] newArray(int size) {
                return new CallTestSetting[size];
            }
        };

        public String getCallInterval() {
            return callInterval;
        }

        public String getCallNumber() {
            return callNumber;
        }

        public String getDuration() {
            return duration;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setCallInterval(String callInterval) {
            this.callInterval = callInterval;
        }

        public void setCallNumber(String callNumber) {
            this.callNumber = callNumber;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }
    }

    /**
     * Settings for a file transfer test: ten text fields. Its iperf fields share names with
     * SpeedTestSetting but are independent values on a different object.
     */
    public static class FileTransferTestSetting implements android.os.Parcelable {
        private String protocol;
        private String type;
        /**
         * Repetition count and file sizes are kept as text; nothing here parses them.
         */
        private String numRepetition;
        private String fileSizeDownload;
        private String fileSizeUpload;
        private String customUrl;
        private String iperfServer;
        private String iperfPort;
        private String iperfTargetBandwidthDl;
        private String iperfTargetBandwidthUl;


        public FileTransferTestSetting() {
        }

        /**
         * Reads the ten strings in writeToParcel's order, from protocol through
         * iperfTargetBandwidthUl.
         */
        protected FileTransferTestSetting(Parcel in) {
            protocol = in.readString();
            type = in.readString();
            numRepetition = in.readString();
            fileSizeDownload = in.readString();
            fileSizeUpload = in.readString();
            customUrl = in.readString();
            iperfServer = in.readString();
            iperfPort = in.readString();
            iperfTargetBandwidthDl = in.readString();
            iperfTargetBandwidthUl = in.readString();
        }

        /**
         * The write order here defines the parcel layout that the constructor above depends on.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(protocol);
            dest.writeString(type);
            dest.writeString(numRepetition);
            dest.writeString(fileSizeDownload);
            dest.writeString(fileSizeUpload);
            dest.writeString(customUrl);
            dest.writeString(iperfServer);
            dest.writeString(iperfPort);
            dest.writeString(iperfTargetBandwidthDl);
            dest.writeString(iperfTargetBandwidthUl);
        }

        @Override
        public int describeContents() {
            return 0;
        }


        public static final Creator<FileTransferTestSetting> CREATOR = new Creator<FileTransferTestSetting>() {
            @Override
            public FileTransferTestSetting createFromParcel(Parcel in) {
                return new FileTransferTestSetting(in);
            }

            @Override
            public FileTransferTestSetting[] newArray(int size) {
                return new FileTransferTestSetting[size];
            }
        };

        public String getCustomUrl() {
            return customUrl;
        }

        public String getFileSizeDownload() {
            return fileSizeDownload;
        }

        public String getFileSizeUpload() {
            return fileSizeUpload;
        }

        public String getIperfPort() {
            return iperfPort;
        }

        public String getIperfServer() {
            return iperfServer;
        }

        public String getIperfTargetBandwidthDl() {
            return iperfTargetBandwidthDl;
        }

        public String getIperfTargetBandwidthUl() {
            return iperfTargetBandwidthUl;
        }

        public String getNumRepetition() {
            return numRepetition;
        }

        public String getProtocol() {
            return protocol;
        }

        public String getType() {
            return type;
        }

        public void setCustomUrl(String customUrl) {
            this.customUrl = customUrl;
        }

        public void setFileSizeDownload(String fileSizeDownload) {
            this.fileSizeDownload = fileSizeDownload;
        }

        public void setFileSizeUpload(String fileSizeUpload) {
            this.fileSizeUpload = fileSizeUpload;
        }

        public void setIperfPort(String iperfPort) {
            this.iperfPort = iperfPort;
        }

        public void setIperfServer(String iperfServer) {
            this.iperfServer = iperfServer;
        }

        public void setIperfTargetBandwidthDl(String iperfTargetBandwidthDl) {
            this.iperfTargetBandwidthDl = iperfTargetBandwidthDl;
        }

        public void setIperfTargetBandwidthUl(String iperfTargetBandwidthUl) {
            this.iperfTargetBandwidthUl = iperfTargetBandwidthUl;
        }

        public void setNumRepetition(String numRepetition) {
            this.numRepetition = numRepetition;
        }

        public void setProtocol(String protocol) {
            this.protocol = protocol;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Settings for an idle test: a duration and a collectSamePosition flag, both kept as strings.
     */
    public static class IdleTestSetting implements android.os.Parcelable {
        private String duration;
        /**
         * Kept as a string rather than a boolean, so whatever text was set is passed through
         * unchanged.
         */
        private String collectSamePosition;
        public IdleTestSetting() {
        }

        /**
         * Reads duration first, then collectSamePosition, matching writeToParcel.
         */
        protected IdleTestSetting(Parcel in) {
            duration = in.readString();
            collectSamePosition = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(duration);
            dest.writeString(collectSamePosition);
        }

        @Override
        public int describeContents() {
            return 0;
        }


        public static final Creator<IdleTestSetting> CREATOR = new Creator<IdleTestSetting>() {
            @Override
            public IdleTestSetting createFromParcel(Parcel in) {
                return new IdleTestSetting(in);
            }

            @Override
            public IdleTestSetting[] newArray(int size) {
                return new IdleTestSetting[size];
            }
        };

        public String getCollectSamePosition() {
            return collectSamePosition;
        }

        public String getDuration() {
            return duration;
        }

        public void setCollectSamePosition(String collectSamePosition) {
            this.collectSamePosition = collectSamePosition;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }
    }

    /**
     * Settings for a connectivity test: a single duration string.
     */
    public static class ConnectivityTestSetting implements android.os.Parcelable {
        private String duration;
        public ConnectivityTestSetting() {
        }

        /**
         * With one field there is no ordering risk, but any field added later must be written and
         * read at matching positions.
         */
        protected ConnectivityTestSetting(Parcel in) {
            duration = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(duration);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ConnectivityTestSetting> CREATOR = new Creator<ConnectivityTestSetting>() {
            @Override
            public ConnectivityTestSetting createFromParcel(Parcel in) {
                return new ConnectivityTestSetting(in);
            }

            @Override
            public ConnectivityTestSetting[] newArray(int size) {
                return new ConnectivityTestSetting[size];
            }
        };

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }
    }

    /**
     * Settings for a capacity test: five URLs held in fixed fields rather than a list, plus an int
     * duration. It is the only group that stores its duration as a number.
     */
    public static class CapacityTestSetting implements android.os.Parcelable {
        private String url1;
        private String url2;
        private String url3;
        private String url4;
        private String url5;
        /**
         * An int field, so it is 0 until set or read from a parcel.
         */
        private int duration;
        public CapacityTestSetting() {
        }

        /**
         * Reads the five URLs in order and then one int, mirroring writeToParcel. This constructor
         * is public, unlike the protected Parcel constructors in the other groups.
         */
        public CapacityTestSetting(Parcel in) {
            url1 = in.readString();
            url2 = in.readString();
            url3 = in.readString();
            url4 = in.readString();
            url5 = in.readString();
            // Must come after all five readString calls; if the int were read before the strings,
            // every value after it would be misread.
            duration = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url1);
            dest.writeString(url2);
            dest.writeString(url3);
            dest.writeString(url4);
            dest.writeString(url5);
            // Written last, after url1 to url5; a null URL is still written as a null string, so
            // the int always stays in the sixth slot.
            dest.writeInt(duration);
        }

        @Override
        public int describeContents() {
            return 0;
        }


        public static final Creator<CapacityTestSetting> CREATOR = new Creator<CapacityTestSetting>() {
            @Override
            public CapacityTestSetting createFromParcel(Parcel in) {
                return new CapacityTestSetting(in);
            }

            @Override
            public CapacityTestSetting[] newArray(int size) {
                return new CapacityTestSetting[size];
            }
        };

        /**
         * Returns the primitive int; 0 can mean either "set to 0" or "never set".
         */
        public int getDuration() {
            return duration;
        }

        public String getUrl1() {
            return url1;
        }

        public String getUrl2() {
            return url2;
        }

        public String getUrl3() {
            return url3;
        }

        public String getUrl4() {
            return url4;
        }

        public String getUrl5() {
            return url5;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setUrl1(String url1) {
            this.url1 = url1;
        }

        public void setUrl2(String url2) {
            this.url2 = url2;
        }

        public void setUrl3(String url3) {
            this.url3 = url3;
        }

        public void setUrl4(String url4) {
            this.url4 = url4;
        }

        public void setUrl5(String url5) {
            this.url5 = url5;
        }
    }

    /**
     * A name and details pair used as the list element type in FacebookTestSetting,
     * InstagramTestSetting and WhatsAppTestSetting. Its layout is written inside those groups'
     * parcels.
     */
    public static class MultipleTest implements Parcelable {
        private String name;
        private String details;

        public MultipleTest() {
        }

        /**
         * Reads name then details, matching writeToParcel; changing this order changes the layout
         * embedded in all three parent groups.
         */
        protected MultipleTest(Parcel in) {
            name = in.readString();
            details = in.readString();
        }

        /**
         * Called for each list element when a parent group calls writeTypedList, so what it writes
         * becomes part of the parent's parcel.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(details);
        }

        /**
         * Convenience constructor that sets both fields at once; the no-argument form leaves both
         * null.
         */
        public MultipleTest(String name, String details) {
            this.name = name;
            this.details = details;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<MultipleTest> CREATOR = new Creator<MultipleTest>() {
            @Override
            public MultipleTest createFromParcel(Parcel in) {
                return new MultipleTest(in);
            }

            @Override
            public MultipleTest[] newArray(int size) {
                return new MultipleTest[size];
            }
        };

        public String getDetails() {
            return details;
        }

        public String getName() {
            return name;
        }

        public void setDetails(String details) {
            this.details = details;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Settings for a latency test: eleven strings, the last three being traceroute options.
     */
    public static class LatencyTestSetting implements android.os.Parcelable {
        private String mode;
        private String host;
        private String protocol;
        private String count;
        private String timeout;
        private String ttl;
        private String interval;
        /**
         * Underscored field names carry through to their getters and setters, such as
         * getPacket_size, which keep the names as they are.
         */
        private String packet_size;
        private String traceroute_protocol;
        private String traceroute_count;
        private String traceroute_hops;

        public LatencyTestSetting() {
        }

        /**
         * Writes eight ping fields (mode through packet_size) and then three traceroute fields;
         * the Parcel constructor below relies on exactly this sequence.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {

            dest.writeString(mode);
            dest.writeString(host);
            dest.writeString(protocol);
            dest.writeString(count);
            dest.writeString(timeout);
            dest.writeString(ttl);
            dest.writeString(interval);
            dest.writeString(packet_size);

            dest.writeString(traceroute_protocol);
            dest.writeString(traceroute_count);
            dest.writeString(traceroute_hops);

        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Reads the same eleven strings in the same order; the eighth read fills packet_size and
         * the last three fill the traceroute fields.
         */
        protected LatencyTestSetting(Parcel in) {
            mode = in.readString();
            host = in.readString();
            protocol = in.readString();
            count = in.readString();
            timeout = in.readString();
            ttl = in.readString();
            interval = in.readString();
            packet_size = in.readString();

            traceroute_protocol = in.readString();
            traceroute_count = in.readString();
            traceroute_hops = in.readString();
        }


        public static final Creator<LatencyTestSetting> CREATOR = new Creator<LatencyTestSetting>() {
            @Override
            public LatencyTestSetting createFromParcel(Parcel in) {
                return new LatencyTestSetting(in);
            }

            @Override
            public LatencyTestSetting[] newArray(int size) {
                return new LatencyTestSetting[size];
            }
        };

        public String getCount() {
            return count;
        }

        public String getHost() {
            return host;
        }

        public String getInterval() {
            return interval;
        }

        public String getMode() {
            return mode;
        }

        public String getPacket_size() {
            return packet_size;
        }

        public String getProtocol() {
            return protocol;
        }

        public String getTimeout() {
            return timeout;
        }

        public String getTraceroute_count() {
            return traceroute_count;
        }

        public String getTraceroute_hops() {
            return traceroute_hops;
        }

        public String getTraceroute_protocol() {
            return traceroute_protocol;
        }

        public String getTtl() {
            return ttl;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public void setInterval(String interval) {
            this.interval = interval;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public void setPacket_size(String packet_size) {
            this.packet_size = packet_size;
        }

        public void setProtocol(String protocol) {
            this.protocol = protocol;
        }

        public void setTimeout(String timeout) {
            this.timeout = timeout;
        }

        public void setTraceroute_count(String traceroute_count) {
            this.traceroute_count = traceroute_count;
        }

        public void setTraceroute_hops(String traceroute_hops) {
            this.traceroute_hops = traceroute_hops;
        }

        public void setTraceroute_protocol(String traceroute_protocol) {
            this.traceroute_protocol = traceroute_protocol;
        }

        public void setTtl(String ttl) {
            this.ttl = ttl;
        }
    }

    /**
     * Settings for a Facebook test: a list of MultipleTest entries.
     */
    public static class FacebookTestSetting implements android.os.Parcelable {
        private ArrayList<MultipleTest> facebookTests;

        /**
         * Stores the given list reference; changes to the caller's list later are visible here.
         */
        public FacebookTestSetting(ArrayList<MultipleTest> facebookTests) {
            this.facebookTests = facebookTests;
        }

        public FacebookTestSetting() {
        }

        /**
         * createTypedArrayList rebuilds each element through MultipleTest.CREATOR; if a null list
         * was written it returns null.
         */
        protected FacebookTestSetting(Parcel in) {
            facebookTests = in.createTypedArrayList(MultipleTest.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeTypedList writes the list size and then each element's own writeToParcel
            // output; it also accepts a null list.
            dest.writeTypedList(facebookTests);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<FacebookTestSetting> CREATOR = new Creator<FacebookTestSetting>() {
            @Override
            public FacebookTestSetting createFromParcel(Parcel in) {
                return new FacebookTestSetting(in);
            }

            @Override
            public FacebookTestSetting[] newArray(int size) {
                return new FacebookTestSetting[size];
            }
        };

        public ArrayList<MultipleTest> getFacebookTests() {
            return facebookTests;
        }

        public void setFacebookTests(ArrayList<MultipleTest> facebookTests) {
            this.facebookTests = facebookTests;
        }
    }

    /**
     * Settings for an Instagram test, with the same single-list layout as FacebookTestSetting.
     */
    public static class InstagramTestSetting implements android.os.Parcelable {
        private ArrayList<MultipleTest> instagramTests;

        public InstagramTestSetting() {
        }

        /**
         * Rebuilds the list through MultipleTest.CREATOR, matching the writeTypedList call in
         * writeToParcel at the end of this class; the order in which methods are declared has no
         * effect on the layout.
         */
        protected InstagramTestSetting(Parcel in) {
            instagramTests = in.createTypedArrayList(MultipleTest.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<InstagramTestSetting> CREATOR = new Creator<InstagramTestSetting>() {
            @Override
            public InstagramTestSetting createFromParcel(Parcel in) {
                return new InstagramTestSetting(in);
            }

            @Override
            public InstagramTestSetting[] newArray(int size) {
                return new InstagramTestSetting[size];
            }
        };

        public ArrayList<MultipleTest> getInstagramTests() {
            return instagramTests;
        }

        public void setInstagramTests(ArrayList<MultipleTest> instagramTests) {
            this.instagramTests = instagramTests;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(instagramTests);
        }
    }

    /**
     * Settings for a WhatsApp test: a phone number followed by a list of MultipleTest entries.
     */
    public static class WhatsAppTestSetting implements android.os.Parcelable {
        private String phoneNumber;
        private ArrayList<MultipleTest> whatsAppTests;

        public WhatsAppTestSetting() {
        }

        /**
         * The phone number must be read before the list, because writeToParcel writes it first;
         * reading the list first would misinterpret the string's bytes as the list size.
         */
        protected WhatsAppTestSetting(Parcel in) {
            phoneNumber = in.readString();
            whatsAppTests = in.createTypedArrayList(MultipleTest.CREATOR);
        }

        /**
         * Layout is one string, then the typed list; a null list is written as such and comes back
         * as null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(phoneNumber);
            dest.writeTypedList(whatsAppTests);
        }

        @Override
        public int describeContents() {
            return 0;
        }


        public static final Creator<WhatsAppTestSetting> CREATOR = new Creator<WhatsAppTestSetting>() {
            @Override
            public WhatsAppTestSetting createFromParcel(Parcel in) {
                return new WhatsAppTestSetting(in);
            }

            @Override
            public WhatsAppTestSetting[] newArray(int size) {
                return new WhatsAppTestSetting[size];
            }
        };

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public ArrayList<MultipleTest> getWhatsAppTests() {
            return whatsAppTests;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public void setWhatsAppTests(ArrayList<MultipleTest> whatsAppTests) {
            this.whatsAppTests = whatsAppTests;
        }
    }

    /**
     * Settings for a YouTube test: six strings and two booleans.
     */
    public static class YoutubeTestSetting implements android.os.Parcelable {
        private String extra;
        private String url;
        private String quality;
        private String extension;
        /**
         * Both booleans are initialised to false, which is also Java's default for the field.
         */
        private boolean collectNerdStats = false;
        private boolean clearCache = false;
        private String durationNerd;
        private String delay;

        public YoutubeTestSetting() {
        }

        /**
         * Reads the fields in writeToParcel's order. The two booleans sit between extension and
         * durationNerd, each stored as one byte.
         */
        protected YoutubeTestSetting(Parcel in) {
            extra = in.readString();
            url = in.readString();
            quality = in.readString();
            extension = in.readString();
            // Any non-zero byte reads as true; a value written as 1 comes back as true and 0 as
            // false.
            collectNerdStats = in.readByte() != 0;
            clearCache = in.readByte() != 0;
            durationNerd = in.readString();
            delay = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(extra);
            dest.writeString(url);
            dest.writeString(quality);
            dest.writeString(extension);
            // Parcel has no plain boolean write used here, so each flag is encoded as byte 1 for
            // true and 0 for false.
            dest.writeByte((byte) (collectNerdStats ? 1 : 0));
            dest.writeByte((byte) (clearCache ? 1 : 0));
            dest.writeString(durationNerd);
            dest.writeString(delay);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<YoutubeTestSetting> CREATOR = new Creator<YoutubeTestSetting>() {
            @Override
            public YoutubeTestSetting createFromParcel(Parcel in) {
                return new YoutubeTestSetting(in);
            }

            @Override
            public YoutubeTestSetting[] newArray(int size) {
                return new YoutubeTestSetting[size];
            }
        };

        /**
         * Uses the "get" prefix for this boolean, while clearCache uses "is"; callers must use
         * these exact names.
         */
        public boolean getCollectNerdStats() {
            return collectNerdStats;
        }

        public String getDelay() {
            return delay;
        }

        public String getDurationNerd() {
            return durationNerd;
        }

        public String getExtension() {
            return extension;
        }

        public String getExtra() {
            return extra;
        }

        public String getQuality() {
            return quality;
        }

        public String getUrl() {
            return url;
        }

        public boolean isClearCache() {
            return clearCache;
        }

        public void setClearCache(boolean clearCache) {
            this.clearCache = clearCache;
        }

        public void setCollectNerdStats(boolean collectNerdStats) {
            this.collectNerdStats = collectNerdStats;
        }

        public void setDelay(String delay) {
            this.delay = delay;
        }

        public void setDurationNerd(String durationNerd) {
            this.durationNerd = durationNerd;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public void setQuality(String quality) {
            this.quality = quality;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Settings for a Spotify test: three strings, a URI, an original URI and a type.
     */
    public static class SpotifyTestSetting implements android.os.Parcelable {
        private String spotifyUri;
        private String spotifyOriginalUri;
        private String spotifyType;

        public SpotifyTestSetting() {
        }

        /**
         * Reads spotifyUri, spotifyOriginalUri and spotifyType in the order writeToParcel writes
         * them.
         */
        protected SpotifyTestSetting(Parcel in) {
            spotifyUri = in.readString();
            spotifyOriginalUri = in.readString();
            spotifyType = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(spotifyUri);
            dest.writeString(spotifyOriginalUri);
            dest.writeString(spotifyType);
        }


        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<SpotifyTestSetting> CREATOR = new Creator<SpotifyTestSetting>() {
            @Override
            public SpotifyTestSetting createFromParcel(Parcel in) {
                return new SpotifyTestSetting(in);
            }

            @Override
            public SpotifyTestSetting[] newArray(int size) {
                return new SpotifyTestSetting[size];
            }
        };

        public String getSpotifyOriginalUri() {
            return spotifyOriginalUri;
        }

        public String getSpotifyType() {
            return spotifyType;
        }

        public String getSpotifyUri() {
            return spotifyUri;
        }

        public void setSpotifyOriginalUri(String spotifyOriginalUri) {
            this.spotifyOriginalUri = spotifyOriginalUri;
        }

        public void setSpotifyType(String spotifyType) {
            this.spotifyType = spotifyType;
        }

        public void setSpotifyUri(String spotifyUri) {
            this.spotifyUri = spotifyUri;
        }
    }
}
