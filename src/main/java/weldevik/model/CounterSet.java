/*
 * Holds seven independent int counters: jobs and pages printed, errors, warnings, resets, and job
 * and page totals. Each counter starts at 0 and takes whatever value a caller sets. There is no
 * range check and no link between the fields, so a printed count can exceed its total if callers
 * store it that way.
 */
package weldevik.model;

public final class CounterSet {
   private int jobsPrinted;
   private int pagesPrinted;
   private int errors;
   private int warnings;
   private int resets;
   private int jobsTotal;
   private int pagesTotal;

   public final int getJobsPrinted() {
      return this.jobsPrinted;
   }

   public final int getWarnings() {
      return this.warnings;
   }

   public final int getResets() {
      return this.resets;
   }

   public final int getPagesPrinted() {
      return this.pagesPrinted;
   }

   public final int getJobsTotal() {
      return this.jobsTotal;
   }

   public final int getErrors() {
      return this.errors;
   }

   public final int getPagesTotal() {
      return this.pagesTotal;
   }

   public final void setJobsPrinted(int value) {
      this.jobsPrinted = value;
   }

   public final void setWarnings(int value) {
      this.warnings = value;
   }

   public final void setResets(int value) {
      this.resets = value;
   }

   public final void setPagesPrinted(int value) {
      this.pagesPrinted = value;
   }

   public final void setJobsTotal(int value) {
      this.jobsTotal = value;
   }

   public final void setErrors(int value) {
      this.errors = value;
   }

   public final void setPagesTotal(int value) {
      this.pagesTotal = value;
   }
}
