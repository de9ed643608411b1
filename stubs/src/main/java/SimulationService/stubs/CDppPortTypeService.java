package SimulationService.stubs;

import java.net.URL;

/** Stand-in for the stub factory of the distributed simulation service. */
public interface CDppPortTypeService {

	CDppPortType getCDppPortType(URL address);
}
