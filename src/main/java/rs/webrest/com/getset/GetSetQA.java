package rs.webrest.com.getset;

/**
 * A security question with its tag (JsonReader.parseQuestions).
 */
public class GetSetQA {

	private String quesTag = "";
	private String question = "";

	public void setQuesTag(String quesTag) {
		this.quesTag = quesTag;
	}

	public void setQuestion(String question) {
		this.question = question;
	}
}
