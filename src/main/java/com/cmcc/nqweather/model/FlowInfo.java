/*
 * Traffic record for one date and type, counting bytes received, sent and in total, alongside
 * parallel temp fields. toString prints every field except tempTotalFlowRx and tempTotalFlowTx.
 */
package com.cmcc.nqweather.model;

import java.io.Serializable;

public class FlowInfo implements Serializable{
	
	public int id;
	public long flowRx;			//接收的流量(byte)
	public long flowTx;			//发送的流量(byte)
	/**
	 * Nothing here derives this from flowRx and flowTx; each of the three is set on its own.
	 */
	public long totalFlow;		//总流量(byte)
	public String tempFlow;		//临时流量
	public String tempFlowRx;	//临时接收流量
	public String tempFlowTx;	//临时发送流量
	public long tempTotalFlow;	//临时总流量
	public long tempTotalFlowRx;	//临时总接收流量
	public long tempTotalFlowTx;	//临时总发送流量
	public String date;			//日期
	public String tempDate;		//临时日期
	public String type;			//类型
	public String tempType;		//临时类型
	
	@Override
	public String toString() {
		return "FlowInfo [id=" + id + ", date=" + date + ", type=" + type + ", flowRx="
				+ flowRx + ", flowTx=" + flowTx + ", totalFlow=" + totalFlow 
				+ ", tempFlow=" + tempFlow  + ", tempFlowRx=" + tempFlowRx + ", tempFlowTx=" + tempFlowTx 
				+ ", tempDate=" + tempDate + ", tempType=" + tempType + ", tempTotalFlow=" + tempTotalFlow 
				+"]";
	}
}
