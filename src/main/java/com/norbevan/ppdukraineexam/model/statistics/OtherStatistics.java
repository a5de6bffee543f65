/*
 * Keeps one count of linked social networks that is read from and saved to a JSON object under the
 * key "lsnc" and merged by addition. toString writes the key only for a positive count, and the
 * JSON constructor reads a missing key as zero. combineChanges adds in another instance's count
 * only when that instance reports a change.
 */
package com.norbevan.ppdukraineexam.model.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherStatistics implements Statistics {

    private int linkedSocialNetworksCount;

    public OtherStatistics() {

    }

    public OtherStatistics(int linkedSocialNetworksCount) {
        setup(linkedSocialNetworksCount);
    }

    /**
     * Starts at zero, so an absent key means a count of zero; a non-numeric value makes getInt
     * throw JSONException.
     */
    public OtherStatistics(JSONObject json) throws JSONException {
        linkedSocialNetworksCount = 0;

        if (json.has("lsnc")) {
            linkedSocialNetworksCount = json.getInt("lsnc");
        }
    }

    public void setup(int linkedSocialNetworksCount) {
        this.linkedSocialNetworksCount = linkedSocialNetworksCount;
    }

    public int getLinkedSocialNetworksCount() {
        return linkedSocialNetworksCount;
    }

    public void setLinkedSocialNetworksCount(int linkedSocialNetworksCount) {
        this.linkedSocialNetworksCount = linkedSocialNetworksCount;
    }

    @Override
    public boolean isHasChanges() {
        return linkedSocialNetworksCount > 0;
    }

    @Override
    public StatisticTypeEnum getType() {
        return StatisticTypeEnum.OTHER;
    }

    @Override
    public boolean combineChanges(Statistics statistics) {
        // Returns false and leaves the count unchanged for null, for an argument whose count is
        // not positive, or for another Statistics type; e.g. 2 plus 1 gives 3 and returns true.
        if (statistics == null) return false;

        if (!statistics.isHasChanges()) return false;

        if (!(statistics instanceof OtherStatistics)) {
            return false;
        }

        OtherStatistics otherStatistics = (OtherStatistics) statistics;
        linkedSocialNetworksCount += otherStatistics.getLinkedSocialNetworksCount();

        return true;
    }

    @Override
    public String toString() {
        // Gives "{}" for a count of zero or less, and an empty string only if building the JSON
        // throws.
        String statisticString = "";

        try {

            JSONObject statisticJson = new JSONObject();

            if (linkedSocialNetworksCount > 0) {
                statisticJson.put("lsnc", linkedSocialNetworksCount);
            }

            statisticString = statisticJson.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return statisticString;
    }
}
