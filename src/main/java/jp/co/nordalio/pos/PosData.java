/*
 * Holds mutable in-memory session state that screens share through the application: the register
 * employee, the current purchase list and selection, printer objects and socket, receipt logo, a
 * bill counter and register settings. Nearly every member is a plain getter or setter with no
 * validation. Several fields are public, so callers can read and write them directly. Only the two
 * bill-counter writers are synchronized.
 */
package jp.co.nordalio.pos;

import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import jp.co.nordalio.pos.activity.dto.EmployeeDto;
import jp.co.nordalio.pos.activity.dto.ProductDto;
import jp.co.nordalio.pos.model.PurchaseListModel;
import jp.co.nordalio.pos.model.ReceiptLogoModel;
import jp.co.nordalio.pos.printer.PosPrinter;
import jp.co.nordalio.pos.service.ConnectionConfirmHandler;

public class PosData {

	private EmployeeDto employeeDto;

	/**
	 * Starts as an empty list; setPurchaseList stores the caller's list reference rather than
	 * copying it, so later changes made through either side are shared.
	 */
	public List<PurchaseListModel> purchaseList = new ArrayList<PurchaseListModel>();

	public PurchaseListModel purchaseListModel;

	private ReceiptLogoModel receiptLogoModel;

	public ProductDto productDto;

	private BluetoothSocket socket;

	private ConnectionConfirmHandler handler;

	private PosPrinter posPrinter;

	private Bitmap logo;

	/**
	 * Public, and written directly by callers; no method in this class reads or changes it.
	 */
	public int changeSum = 0;

	/**
	 * Read by hasBill and changed only through addBill and setBillRemainCount.
	 */
	private long remainBillCount;

	/**
	 * A boxed Boolean that starts false; the setter stores whatever it receives, null included.
	 */
	private Boolean isAdminLogin = false;

	private long registerId;

	private String restoreFromDate;

	private String restoreToDate;

	private int adDeliveryCondition;

	private int priceSegment;

	private String selectedDate;

	public List<PurchaseListModel> getPurchaseList() {
		return purchaseList;
	}

	public void setPurchaseList(List<PurchaseListModel> purchaseList) {
		this.purchaseList = purchaseList;
	}

	public void addPurchaseList(PurchaseListModel purchaseList) {
		this.purchaseList.add(purchaseList);
	}

	/**
	 * Removes by index, not by element, so an index outside 0..size-1 throws
	 * IndexOutOfBoundsException.
	 */
	public void removePurchaseList(int location) {
		this.purchaseList.remove(location);
	}

	public EmployeeDto getRegisterEmployee() {
		return employeeDto;
	}

	public void setRegisterEmployee(EmployeeDto employeeDto) {
		this.employeeDto = employeeDto;
	}

	/**
	 * Synchronized with setBillRemainCount so that concurrent increments and resets do not lose
	 * updates; hasBill reads without the lock.
	 */
	public synchronized void addBill() {
		remainBillCount++;
	}

	/**
	 * For example, after setBillRemainCount(0) followed by addBill(), the count is 1 and this
	 * returns true.
	 */
	public boolean hasBill() {
		return remainBillCount > 0;
	}

	public synchronized void setBillRemainCount(long remainBillCount) {
		this.remainBillCount = remainBillCount;
	}

	public PurchaseListModel getPurchaseListModel() {
		return purchaseListModel;
	}

	public void setPurchaseListModel(PurchaseListModel purchaseListModel) {
		this.purchaseListModel = purchaseListModel;
	}

	public ReceiptLogoModel getReceiptLogoModel() {
		return receiptLogoModel;
	}

	public void setReceiptLogoModel(ReceiptLogoModel receiptLogoModel) {
		this.receiptLogoModel = receiptLogoModel;
	}

	public ProductDto getProductDto() {
		return productDto;
	}

	public void setProductDto(ProductDto productDto) {
		this.productDto = productDto;
	}

	public BluetoothSocket getSocket() {
		return socket;
	}

	public void setSocket(BluetoothSocket socket) {
		this.socket = socket;
	}

	public ConnectionConfirmHandler getHandler() {
		return handler;
	}

	public void setHandler(ConnectionConfirmHandler handler) {
		this.handler = handler;
	}

	public PosPrinter getPosPrinter() {
		return posPrinter;
	}

	public void setPosPrinter(PosPrinter posPrinter) {
		this.posPrinter = posPrinter;
	}

	public Bitmap getLogo() {
		return logo;
	}

	public void setLogo(Bitmap logo) {
		this.logo = logo;
	}

	public Boolean getIsAdminLogin() {
		return isAdminLogin;
	}

	public void setIsAdminLogin(Boolean isAdminLogin) {
		this.isAdminLogin = isAdminLogin;
	}

	public long getRegisterId() {
		return registerId;
	}

	public void setRegisterId(long registerId) {
		this.registerId = registerId;
	}

	public String getRestoreFromDate() {
		return restoreFromDate;
	}

	public void setRestoreFromDate(String restoreFromDate) {
		this.restoreFromDate = restoreFromDate;
	}

	public String getRestoreToDate() {
		return restoreToDate;
	}

	public void setRestoreToDate(String restoreToDate) {
		this.restoreToDate = restoreToDate;
	}

	public int getAdDeliveryCondition() {
		return adDeliveryCondition;
	}

	public void setAdDeliveryCondition(int adDeliveryCondition) {
		this.adDeliveryCondition = adDeliveryCondition;
	}

	public int getPriceSegment() {
		return priceSegment;
	}

	public void setPriceSegment(int priceSegment) {
		this.priceSegment = priceSegment;
	}

	public String getSelectedDate() {
		return selectedDate;
	}

	public void setSelectedDate(String selectedDate) {
		this.selectedDate = selectedDate;
	}
}
