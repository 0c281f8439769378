/*
 * Wraps DeviceDAO for the stored device list, adding the bookkeeping the DAO calls leave to
 * callers. Inserts get a rank one above the DAO's largest rowid. Deletes remove a device's virtual
 * device elements first. Moves shift the ranks between two positions before giving the moving
 * device the target's rank. All other methods pass straight through to DeviceDAO.
 */
package com.branotro.MobileCMSLib;

import android.content.Context;

import java.util.ArrayList;

public class DeviceList {
	private DeviceDAO mDeviceDAO;
	
	public DeviceList(Context context) {
		this.mDeviceDAO = new DeviceDAO(context);
	}
	
	/**
	 * Reads devices one at a time by index, in the DAO's index order, re-querying count() on each
	 * loop.
	 */
	public ArrayList<Device> all() {
		ArrayList<Device> devices = new ArrayList<Device>();
		for (int i = 0; i < this.count(); i++)
			devices.add(this.deviceAtIndex(i));
		return devices;
	}
	
	public int count() {
		return this.mDeviceDAO.count();
	}
	
	public Device deviceAtIndex(int index) {
		return mDeviceDAO.deviceAtIndex(index);
	}
	
	public Device deviceWithID(int deviceID) {
		return mDeviceDAO.deviceWithID(deviceID);
	}
	
	public boolean insertDevice(Device device) {
		// The rank comes from the largest rowid, not the largest rank; with a max rowid of 7 the
		// new device gets rank 8.
		device.mRank = mDeviceDAO.maxRowid() + 1;
		return mDeviceDAO.insertDevice(device);
	}
	
	public boolean updateDevice(Device device) {
		return mDeviceDAO.updateDevice(device);
	}
	
	public boolean deleteDevice(Device device) {
		VirtualDeviceElement virtualDeviceElement;
		while (true) {
			// Index 0 is fetched each time because deleting an element brings the next one to the
			// front; an ID of -1 means none remain, and only then is the device row deleted.
			virtualDeviceElement = mDeviceDAO.virtualDeviceElementAtIndex(device.mDevid, 0);
			if (virtualDeviceElement.mVirtualDeviceElementID == -1)
				break;
			mDeviceDAO.deleteVirtualDeviceElement(virtualDeviceElement);
		}
		return mDeviceDAO.deleteDevice(device);
	}
	
	public boolean changeRank(int fromIndex, int toIndex) {
		Device movingDevice = mDeviceDAO.deviceAtIndex(fromIndex);
		Device targetDevice = mDeviceDAO.deviceAtIndex(toIndex);
		// Moving up passes the range from the target's rank to just below the mover's. Ranks 5 to
		// 2 pass (2, 4). Moving down passes the range just after the mover up to the target's
		// rank. The mover then takes the target's rank.
		boolean shifted;
		if (fromIndex > toIndex)
			shifted = mDeviceDAO.rankUp(targetDevice.mRank, movingDevice.mRank - 1);
		else
			shifted = mDeviceDAO.rankDown(movingDevice.mRank + 1, targetDevice.mRank);
		movingDevice.mRank = targetDevice.mRank;
		// If the shift fails, && skips updating the moving device and false is returned.
		return shifted && mDeviceDAO.updateDevice(movingDevice);
	}
	
	public VirtualDeviceElement virtualDeviceAtIndex(int vdid, int index) {
		return mDeviceDAO.virtualDeviceElementAtIndex(vdid, index);
	}
	
	public boolean insertVirtualDevice(VirtualDeviceElement virtualDeviceElement) {
		return mDeviceDAO.insertDeviceToVirtualDeviceElement(virtualDeviceElement);
	}
	
	public boolean updateVirtualDevice(VirtualDeviceElement virtualDeviceElement) {
		return mDeviceDAO.updateVirtualDeviceElement(virtualDeviceElement);
	}
	
	public boolean deleteVirtualDevice(VirtualDeviceElement virtualDeviceElement) {
		return mDeviceDAO.deleteVirtualDeviceElement(virtualDeviceElement);
	}
}
