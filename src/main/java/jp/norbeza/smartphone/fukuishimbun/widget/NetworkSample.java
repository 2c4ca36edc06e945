/*
 * Pairs a connection type with the time it was seen, for the ten-second check in
 * NetworkTypeDetector.
 */
package jp.norbeza.smartphone.fukuishimbun.widget;

import java.util.Date;

public class NetworkSample{
    Date timestamp;
    Integer networkType;

    public NetworkSample(Date timestamp, Integer networkType){
        this.timestamp = timestamp;
        this.networkType =  networkType;
    }

    /**
     * A negative gap, from an argument older than this sample, also counts as within.
     */
    public boolean isWithinTenSeconds(NetworkSample currentInfo) {
        return (currentInfo.timestamp.getTime() - this.timestamp.getTime()) <= 10000;
    }

    Integer getNetworkType() {
        return this.networkType;
    }
}
