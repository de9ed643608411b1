package SimulationService.stubs;

import java.rmi.RemoteException;

import javax.activation.DataHandler;

import SimulationService.SimulationPortType;

/** Stand-in for the client stub of the distributed simulation service: its own operations. */
public interface CDppPortType extends SimulationPortType {

	String setDEVSModel(int sessionID, String cppName, DataHandler cppFile, String hName, DataHandler hFile) throws RemoteException;

	DataHandler retrieveTmpFile(int sessionID) throws RemoteException;
}
