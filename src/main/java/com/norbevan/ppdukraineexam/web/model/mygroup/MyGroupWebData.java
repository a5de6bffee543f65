/*
 * Holds a decoded group with its teacher and student list, and computes group-level figures from
 * the students' derived values. getRating averages the scores of recent students who have passed;
 * sortStudents reorders the list in place, so getStudents shows that order after the call.
 */
package com.norbevan.ppdukraineexam.web.model.mygroup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyGroupWebData {
	@Expose
	@SerializedName("id")
	private String id;

	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("teacher")
	private TeacherWebData teacher;

	@Expose
	@SerializedName("students")
	private List<MyGroupStudentWebData> students;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

    /**
     * Averages getAcademicPerformanceScore over the counted students; for example, scores 10 and 5
     * give 7.5. Returns 0 when none qualify. Iteration needs students to be non-null.
     */
    public float getRating() {
        float rating = 0;
        int studentCount = 0;
        for (MyGroupStudentWebData student : students) {
            // Counts only students with at least one passed exam and a last visit under 45 days
            // ago; a failed date parse gives Long.MAX_VALUE and is excluded.
            if(student.getSuccessfulExamAttempts() > 0 && student.getLastVisitInDays() < 45) {
                rating += student.getAcademicPerformanceScore();
                studentCount++;
            }
        }
        return studentCount == 0 ? 0 : rating / studentCount;
    }

	public TeacherWebData getTeacher() {
		return teacher;
	}

	public List<MyGroupStudentWebData> getStudents() {
		return students;
	}

	/**
	 * Sorts in place by score descending, then by progress descending: a score of 7.5 comes before
	 * 5.0, and with equal scores a progress of 0.8 comes before 0.3.
	 */
	public void sortStudents() {
		Collections.sort(students, new Comparator<MyGroupStudentWebData>() {
			@Override
			public int compare(MyGroupStudentWebData student1, MyGroupStudentWebData student2) {
				final float p1 = student1.getAcademicPerformanceScore();
				final float p2 = student2.getAcademicPerformanceScore();
				if (p1 < p2) {
					return 1;
				} else if (p1 > p2) {
					return -1;
				} else {
					final float s1 = student1.getProgress();
					final float s2 = student2.getProgress();
					if (s1 < s2) {
						return 1;
					} else if (s1 > s2) {
						return -1;
					} else {
						return 0;
					}
				}
			}
		});
	}
}
