/*
 * Converts comment data from web responses into CommentObject values and provides display helpers:
 * like-count colours, the time since a comment was updated, and HTML rendering of its text. Site
 * comments are linked into parent and answer trees by parentId, and only the roots are returned. A
 * user's own comments form a flat list, and only comments tied to a question are kept.
 */
package com.norbevan.ppdukraineexam.controller;

import android.content.Context;
import android.text.Spanned;

import androidx.core.content.ContextCompat;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;
import com.norbevan.ppdukraineexam.Tools;
import com.norbevan.ppdukraineexam.model.CommentObject;
import com.norbevan.ppdukraineexam.model.RateStatusEnum;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.model.UserTypeEnum;
import com.norbevan.ppdukraineexam.model.question.QuestionLink;
import com.norbevan.ppdukraineexam.web.model.CommentWebData;
import com.norbevan.ppdukraineexam.web.model.ImageWebData;
import com.norbevan.ppdukraineexam.web.model.question.QuestionWebData;
import com.norbevan.ppdukraineexam.web.model.usercomments.UserCommentWebData;
import com.norbevan.ppdukraineexam.web.model.usercomments.UserCommentsWebData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CommentsController {

    /**
     * The sign of result alone picks the colour: positive, negative or zero.
     */
    public int getColorForLikeResult(int result, Context context) {
        if (result > 0) {
            return ContextCompat.getColor(context, R.color.site_like_positive_count);
        } else if (result < 0) {
            return ContextCompat.getColor(context, R.color.site_like_negative_count);
        } else {
            return ContextCompat.getColor(context, R.color.site_like_zero_count);
        }
    }

    /**
     * Parses updateAt as "yyyy-MM-dd HH:mm:ss" in the default time zone and divides by 1000 to get
     * epoch seconds. If parsing fails, the stack trace is printed and the result is 0.
     */
    public long getUpdateAtInSeconds(CommentObject item){
        long seconds = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = simpleDateFormat.parse(item.getUpdateAt());
            seconds = date.getTime()/1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (int)seconds;
    }

    /**
     * diff is the current epoch seconds minus the update seconds; for example, a comment updated
     * 90 seconds ago gives 90, which is passed to Tools.getTimeAgo with the app locale. If parsing
     * failed, the update time is 0, so diff becomes the full number of seconds since the epoch.
     */
    public String getTimeAgoString(CommentObject item) {
        long updateSeconds = getUpdateAtInSeconds(item);
        int nowSeconds = (int) (System.currentTimeMillis() / 1000);
        int diff = (int) (nowSeconds - updateSeconds);
        return Tools.getTimeAgo(diff, DataControllerHelper.getLocale());
    }

    /**
     * Only the comment text is used; the controller argument is not read.
     */
    public Spanned createRichText(CommentObject comment, MainActivity controller) {
        return Tools.fromHtml(comment.getText());
    }

    /**
     * Works in three passes. First it converts every web record. Then it gives each comment, as
     * its answers, all comments whose parentId equals its id. Finally it keeps only comments with
     * parentId 0 as roots, so deeper comments are reachable only through answers. Any exception is
     * swallowed. One raised during conversion leaves the result empty, because roots are collected
     * only in the last pass.
     */
    public List<CommentObject> getComments(List<CommentWebData> webDataList) {
        List<CommentObject> fullMap = new ArrayList<>();
        List<CommentObject> resultList = new ArrayList<>();
        try {
            for (CommentWebData webData : webDataList) {
                String imgStrings = webData.getImages();
                List<String> imgSegmentList = null;
                // Images arrive as one comma-separated string. A null or empty string gives a null
                // list rather than an empty one.
                if (imgStrings != null && imgStrings.length() > 0) {
                    imgSegmentList = Arrays.asList(imgStrings.split(","));
                }
                int rateCode = webData.getRateStatus();
                // Codes index the enum by its declared order, so 0 is the first constant. A code
                // outside the range throws ArrayIndexOutOfBoundsException, which the outer catch
                // swallows.
                RateStatusEnum rateStatusEnum = RateStatusEnum.values()[rateCode];
                fullMap.add(new CommentObject(
                        webData.getId(),
                        webData.getText(),
                        webData.getUserId(),
                        webData.getParentId(),
                        webData.getCreatedAt(),
                        webData.getUpdateAt(),
                        webData.getLikes(),
                        webData.getDislikes(),
                        webData.getName(),
                        webData.getAvatar(),
                        UserTypeEnum.values()[webData.getUserType()],
                        imgSegmentList,
                        rateStatusEnum
                ));
            }
            // Each pass scans the whole list, so nesting of any depth is linked. The answers lists
            // hold the same objects as fullMap.
            for (CommentObject item : fullMap) {
                item.setAnswers(getComments(fullMap, item.getId()));
            }
            for (CommentObject item : fullMap) {
                if (item.getParentId() == 0) { // the root item
                    resultList.add(item);
                }
            }
        } catch (Exception e){
        
        }
        return resultList;
    }

    /**
     * Builds a flat list of the current user's comments and keeps only those with entityType
     * "question". Likes come from rate, and dislikes are 0. Name and avatar come from the
     * logged-in User rather than the record. The type is DEFAULT, the rate status is NEUTRAL, and
     * a QuestionLink is attached. An exception stops the loop and returns the items built so far.
     */
    public List<CommentObject> getComments(UserCommentsWebData data){
        List<CommentObject> listItemList = new ArrayList<>();
        try {
            User user = DataControllerHelper.getUser();
            for (UserCommentWebData webData : data.getResult().getComments()) {
                String type = webData.getEntityType();
                if (type == null || !type.equals("question")) {
                    continue;
                }
                // Unlike the site-comment path, missing images give an empty list, not null.
                List<String> imgs = new ArrayList<>();
                List<ImageWebData> imgWebData = webData.getImages();
                if (imgWebData != null) {
                    for (ImageWebData image : imgWebData) {
                        imgs.add(image.getSrc());
                    }
                }
                QuestionWebData questionWebData = webData.getQuestion();
                QuestionLink questionLink = new QuestionLink(questionWebData.getId(), questionWebData.getSectionId(), questionWebData.getName());
                CommentObject listItem = new CommentObject(
                        webData.getId(),
                        webData.getText(),
                        webData.getUserId(),
                        webData.getParentId(),
                        webData.getCreatedAt(),
                        webData.getUpdateAt(),
                        webData.getRate(),
                        0,
                        user.getFio(),
                        user.getAvatarSrc(),
                        UserTypeEnum.DEFAULT,
                        imgs,
                        RateStatusEnum.NEUTRAL,
                        questionLink
                );
                listItemList.add(listItem);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return listItemList;
    }

    /**
     * Scans the whole list and returns the direct children of parent_id in input order; an id with
     * no children gives an empty list.
     */
    private List<CommentObject> getComments(List<CommentObject> fullMap, int parent_id) {
        List<CommentObject> objects = new ArrayList<>();
        for (CommentObject item : fullMap) {
            if (item.getParentId() == parent_id) {
                objects.add(item);
            }
        }
        return objects;
    }
}
