/*
 * Lists two question bank kinds, GREENWAY and GSC, with no extra data on either.
 */
package com.norbevan.ppdukraineexam.model.question;

public enum QuestionBankTypeEnum {

    GREENWAY(),
    GSC();

}
