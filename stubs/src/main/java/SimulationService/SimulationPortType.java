package SimulationService;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.activation.DataHandler;

/**
 * Stand-in for the operations that the client stubs of the distributed and of the parallel
 * simulation service share (the remote service is not rebuilt), as the client calls them. Files
 * travel as data handlers; a retrieved handler is named by the path of the received file.
 */
public interface SimulationPortType extends Remote {

	int logOn(String user, String password) throws RemoteException;

	int logOn(String user, String password, int sessionID) throws RemoteException;

	String logOff(int sessionID) throws RemoteException;

	String[] getUsers(int sessionID) throws RemoteException;

	String addUser(int sessionID, String user, String password) throws RemoteException;

	String removeUser(int sessionID, String user) throws RemoteException;

	String setMAFile(int sessionID, String name, DataHandler file) throws RemoteException;

	String setEventFile(int sessionID, String name, DataHandler file) throws RemoteException;

	String setSupportFile(int sessionID, String name, DataHandler file) throws RemoteException;

	String setIncludeFile(int sessionID, String name, DataHandler file) throws RemoteException;

	String setGridConfigFile(int sessionID, String name, DataHandler file) throws RemoteException;

	String enableParsingInfo(int sessionID) throws RemoteException;

	String setExecutionTime(int sessionID, String time) throws RemoteException;

	String startSimulationService(int sessionID) throws RemoteException;

	String getStatus(int sessionID) throws RemoteException;

	String killSimulation(int sessionID) throws RemoteException;

	DataHandler retrieveOutputFile(int sessionID) throws RemoteException;

	DataHandler retrieveSessionLogFile(int sessionID) throws RemoteException;

	DataHandler retrieveParsingInfoFile(int sessionID) throws RemoteException;

	DataHandler retrieveLogArchive(int sessionID) throws RemoteException;
}
