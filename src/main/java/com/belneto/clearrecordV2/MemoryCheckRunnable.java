package com.belneto.clearrecordV2;

/**
 * Checks storage every 5 seconds while m_checkMemory is true.
 */
class MemoryCheckRunnable implements Runnable
{

	final BelnetoRecorderService service;

	MemoryCheckRunnable(BelnetoRecorderService service) {
		this.service = service;
	}

	public void run()
	{
		while (service.m_checkMemory)
		{
			// When memory runs out, it sets status 2 and checks again after the pause.
			if (!service.isMemoryAvailable())
			{
				BelnetoRecorderService.m_recorderStatus = Constants.MEMORY_UNAVAILABLE;
			}
			try
			{
				Thread.sleep(5000);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

}
