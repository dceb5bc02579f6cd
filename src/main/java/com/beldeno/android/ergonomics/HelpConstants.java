/*
 * Holds built-in help text as two static arrays paired by index, so answer i responds to question
 * i. Both arrays have eight entries, so adding, removing or reordering an entry in one array means
 * making the same change at the same position in the other.
 */
package com.beldeno.android.ergonomics;

/** Class to quickly bring up help questions
 * The object is public and static so information can be brought up easily.
 *
 */
public class HelpConstants {

	/**
	 * Questions in display order; each index must match the same index in HELP_ANSWERS.
	 */
	public static final String [] HELP_QUESTIONS = {"How do I perform an evaluation?",
													"What happens if I do not have an internet connection?",
													"How do I view completed evaluations?",
													"How do I email an evaluation?",
													"Where can I view information on stretching?",
													"Who do I contact with questions?",
													"What is the tips section?",
													"Am I able to add custom questions to the evaluation?"};
	
	/**
	 * Each answer is one compile-time concatenation, so the literal pieces must carry their own
	 * spaces between sentences. Commas separate whole answers, and a missing comma would merge two
	 * answers and shift the pairing with the questions.
	 */
	public static final String [] HELP_ANSWERS = {"Click on the 'Evaluation' button from the launch pad and complete all section. " +
													"All sections will be required to be completed before an evaluation can be submitted. " +
													"After completing all sections, click the 'Save and Send' button to save the data to the " + 
													"database and email the report.",
													
												  "If no internet connection is available, the evaluation will be saved locally to the device. " +
												  	"Once an internet connection is re-established, locally saved evalutions can be uploaded to the database by " +
												  	"clicking the 'Upload Evaluations' button on the launch pad, selecting the evaluation to be uploaded, and " +
												  	"clicking the 'Save and Send' button",
												  	
												  "Clicking the 'View Completed' button on the launch pad to view all evaluations " +
												  "that have been completed by the current user.",
												  
												  "An evaluation can be emailed either at the end of completion by entering the email of the person " +
												  "to whom it should be send. Alternatively, an evaluation can be emailed after it has been saved by selecting " +
												  "the evaluation from the 'View Completed' section and selecting the 'Email' button",
												  
												  "On the launch pad, select the 'Stretches' button to view a list of recommended stretches and " +
												  "illustrations on how to perform those stretches",
												  
												  "First contact your company representative with questions. If there are general application questions, " +
												  "please email info@vendor.example or reach out to your Acme client representative.",
												  
												  "The 'Ergo Tips' section lists out some general ergonomic best practices. These are intended to be informational " +
												  "and can be reviewed with employees who are being evaluated to help educate them.",
												  
												  "Right now, the questions in the ergonomic tool are fixed. Look for adding custom questions as a feature update" +
												  " in future versions!"};
	
}
