/*
 * Supplies the fixed paragraphs for the PDF report: a disclaimer at index 0 on the basis and
 * general scope of the evaluation, and a closing thank-you at index 1.
 */
package com.beldeno.android.ergonomics;

public class ReportConstants {

    /**
     * Two entries, each one whole paragraph in a single string literal with no line breaks inside
     * it.
     */
    public static final String[] PDF_SECTION_TEXT = new String[]{
            "The attached ergonomic evaluation is based upon the data and measurements provided during the associated evaluation. Recommendations are reliant on accurate initial evaluation and data. This evaluation is designed for TYPICAL workstation evaluations and will provide solutions that are GENERAL in nature. To discuss specific equipment, solutions or conditions not covered in this evaluation, please contact one of our ergonomic experts. If you experience pain or an otherwise uncomfortable work environment, an on-site evaluation may be required.",
            "Thank you for taking the Contoso Workplace Evaluation. We hope that the information helps you understand and improve the ergonomics of your workstation. Please contact one of our experts if you need further assistance."
    };
}
