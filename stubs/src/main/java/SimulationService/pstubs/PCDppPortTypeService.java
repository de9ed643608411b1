package SimulationService.pstubs;

import java.net.URL;

/** Stand-in for the stub factory of the parallel simulation service. */
public interface PCDppPortTypeService {

	PCDppPortType getPCDppPortType(URL address);
}
