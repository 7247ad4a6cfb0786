package aboard.and.andbird;

  class LoadProgressListener implements DoubleCondition {
    final AndBird owner;
    LoadProgressListener(AndBird owner) {
      this.owner = owner;
    }
    /**
     * Updates the progress dialog at most every 100 ms and returns false
     * once the user has cancelled loading.
     */
    @Override
    public boolean accept(double fractionComplete) {
      long now = System.currentTimeMillis();
      if (now - owner.mLoadingLastUpdateTime > 100) {
        // fractionComplete runs from 0 to 1 and is scaled to the dialog maximum. For example, 0.25
        // of a maximum of 100 gives 25.
        owner.mMP3ProgressDialog.setProgress((int) (owner.mMP3ProgressDialog.getMax() *
                fractionComplete));
        owner.mLoadingLastUpdateTime = now;
      }
      return owner.mLoadingKeepGoing;
    }
  	}
