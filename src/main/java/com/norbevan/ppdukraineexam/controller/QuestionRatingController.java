/*
 * Fetches rate statuses for a set of entities through WebManager's asynchronous Retrofit call,
 * caches the result list, and then serves lookups and in-place updates from that cache.
 */
package com.norbevan.ppdukraineexam.controller;

import com.norbevan.ppdukraineexam.model.OnCompletedListener;
import com.norbevan.ppdukraineexam.web.WebManager;
import com.norbevan.ppdukraineexam.web.model.question.EntityRateStatusWebData;
import com.norbevan.ppdukraineexam.web.model.question.GetEntitiesRateStatusResponseWebData;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuestionRatingController {

    /**
     * Starts empty, so lookups return null until a successful loadData replaces the list.
     */
    private List<EntityRateStatusWebData> data = new ArrayList<>();

    /**
     * The callback runs when the request finishes; the cache changes only on a response that has a
     * body and no error message.
     */
    public void loadData(String ids, final OnCompletedListener onCompletedListener) {
        WebManager.getInstance().getEntitiesRateStatus(ids).enqueue(new Callback<GetEntitiesRateStatusResponseWebData>() {
            @Override
            public void onResponse(Call<GetEntitiesRateStatusResponseWebData> call, Response<GetEntitiesRateStatusResponseWebData> response) {
                GetEntitiesRateStatusResponseWebData res = response.body();
                // A response without a body is treated as a failure; the error field is checked
                // next.
                if (res == null) {
                    onCompletedListener.onFailed("Server side response is null");
                    return;
                }

                String message = res.getError();
                if (message != null) {
                    onCompletedListener.onFailed(message);
                    return;
                }

                QuestionRatingController.this.data = res.getResult();
                onCompletedListener.onSuccess(QuestionRatingController.this.data);
            }

            @Override
            public void onFailure(Call<GetEntitiesRateStatusResponseWebData> call, Throwable throwable) {
                onCompletedListener.onFailed(throwable.getMessage());
            }
        });
    }

    /**
     * Linear search by id; it returns the first match or null.
     */
    public EntityRateStatusWebData getEntityRateStatus(int entityId) {
        for (EntityRateStatusWebData entityRateStatusWebData : data) {
            if (entityRateStatusWebData.getId() == entityId) {
                return entityRateStatusWebData;
            }
        }
        return null;
    }

    /**
     * Copies the rate status, likes and dislikes into the cached entry and returns that cached
     * object, or null without change when the id is not cached.
     */
    public EntityRateStatusWebData updateEntity(EntityRateStatusWebData updatedEntity) {
        EntityRateStatusWebData entity = getEntityRateStatus(updatedEntity.getId());

        if (entity != null) {
            entity.setRateStatus(updatedEntity.getRateStatus());
            entity.setLikes(updatedEntity.getLikes());
            entity.setDislikes(updatedEntity.getDislikes());
        }
        return entity;
    }

}
