package cn.sharesdk.framework;

/**
 * Holds one size change so the owner's resize hook can be called later with these values.
 */
class ResizeTask implements Runnable {
	
	final ResizeDispatcher owner;
	final int width;
	final int height;
	final int oldWidth;
	final int oldHeight;
	
	ResizeTask(ResizeDispatcher d, int w, int h, int ow, int oh) {
		this.owner = d;
		this.width = w;
		this.height = h;
		this.oldWidth = ow;
		this.oldHeight = oh;
	}

	@Override
	public void run() {
		owner.onResize(width, height, oldWidth, oldHeight);
	}
	
}
