/*
 * Turns web comment records into CommentObject models and links them by parent id in three passes
 * over the same model list.
 */
package com.norbevan.ppdukraineexam.converter;

import com.norbevan.ppdukraineexam.model.CommentObject;
import com.norbevan.ppdukraineexam.model.RateStatusEnum;
import com.norbevan.ppdukraineexam.model.UserTypeEnum;
import com.norbevan.ppdukraineexam.web.model.CommentWebData;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a comment tree from a flat list. Each comment gets its direct replies attached, and only
 * root comments (parent id 0) are returned.
 */
public class WebToModelConverter {
	public static List<CommentObject> getComments(List<CommentWebData> webComments) {
		List<CommentObject> models = new ArrayList<>();
		List<CommentObject> result = new ArrayList<>();
		try {
			for (CommentWebData data : webComments) {
				// An out-of-range user type or rate status index throws here, and the empty catch
				// then returns the still-empty result, so one bad record drops every comment.
				CommentObject commentObject = new CommentObject(data.getId(), data.getText(),
						data.getUserId(), data.getParentId(), data.getCreatedAt(),
						data.getUpdateAt(), data.getLikes(), data.getDislikes(),
						data.getName(), data.getAvatar(), UserTypeEnum.values()[data.getUserType()],
						null, RateStatusEnum.values()[data.getRateStatus()]);
				models.add(commentObject);
			}
			for (CommentObject commentObject: models) {
				// Each model scans the whole list for its replies, costing n² comparisons.
				// Example: ids 1 (parent 0), 2 (parent 1) and 3 (parent 2) give one root, 1, whose
				// answers are [2], while 2's answers are [3].
				commentObject.setAnswers(getComments(models, commentObject.getId()));
			}
			for (CommentObject commentObject: models) {
				// A comment whose parent id matches no record is attached nowhere and does not
				// reach the result.
				if (commentObject.getParentId() == 0) {
					result.add(commentObject);
				}
			}
		} catch (Exception e) {}
		return result;
	}

	private static List<CommentObject> getComments(List<CommentObject> models, int parentId) {
		List<CommentObject> result = new ArrayList<>();
		for (CommentObject object: models) {
			if (object.getParentId() == parentId) {
				result.add(object);
			}
		}
		return result;
	}
}
