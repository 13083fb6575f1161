/*
 * Holds one route's data as eighteen text fields, each with a getter and setter. Values are stored
 * exactly as given, with no parsing, checking or defaults.
 */
package cz.obvelin.data;

public class Route 
{
	/**
	 * Every field is null until its setter is called.
	 */
	private String IdDelivery;
	private String IdRoute;
	private String RouteName;
	private String IdCar;
	private String CarIdentifikator;
	private String Driver;
	/**
	 * The From and To groups mirror each other, three fields each.
	 */
	private String FromEw;
	private String FromEl;
	private String FromPlace;
	private String ToEw;
	private String ToEl;
	private String ToPlace;
	/**
	 * Weight, Capacity and Distance are Strings, so any numeric conversion or unit handling is
	 * left to callers.
	 */
	private String Weight;
	private String Capacity;
	private String Distance;
	/**
	 * The three dates are plain text as well; no format is imposed or checked here.
	 */
	private String DateRoute;
	private String DateStart;
	private String DateEnd;
	
	
	public String getIdDelivery() {
		return IdDelivery;
	}
	/**
	 * Fields start with an uppercase letter, so the lowercase parameters don't shadow them and
	 * setters assign without this.
	 */
	public void setIdDelivery(String idDelivery) {
		IdDelivery = idDelivery;
	}
	public String getIdRoute() {
		return IdRoute;
	}
	public void setIdRoute(String idRoute) {
		IdRoute = idRoute;
	}
	public String getRouteName() {
		return RouteName;
	}
	public void setRouteName(String routeName) {
		RouteName = routeName;
	}
	public String getIdCar() {
		return IdCar;
	}
	public void setIdCar(String idCar) {
		IdCar = idCar;
	}
	public String getCarIdentifikator() {
		return CarIdentifikator;
	}
	public void setCarIdentifikator(String carIdentifikator) {
		CarIdentifikator = carIdentifikator;
	}
	public String getDriver() {
		return Driver;
	}
	public void setDriver(String driver) {
		Driver = driver;
	}
	public String getFromEw() {
		return FromEw;
	}
	public void setFromEw(String fromEw) {
		FromEw = fromEw;
	}
	public String getFromEl() {
		return FromEl;
	}
	public void setFromEl(String fromEl) {
		FromEl = fromEl;
	}
	public String getFromPlace() {
		return FromPlace;
	}
	public void setFromPlace(String fromPlace) {
		FromPlace = fromPlace;
	}
	public String getToEw() {
		return ToEw;
	}
	public void setToEw(String toEw) {
		ToEw = toEw;
	}
	public String getToEl() {
		return ToEl;
	}
	public void setToEl(String toEl) {
		ToEl = toEl;
	}
	public String getToPlace() {
		return ToPlace;
	}
	public void setToPlace(String toPlace) {
		ToPlace = toPlace;
	}
	public String getWeight() {
		return Weight;
	}
	public void setWeight(String weight) {
		Weight = weight;
	}
	public String getCapacity() {
		return Capacity;
	}
	public void setCapacity(String capacity) {
		Capacity = capacity;
	}
	public String getDistance() {
		return Distance;
	}
	public void setDistance(String distance) {
		Distance = distance;
	}
	public String getDateRoute() {
		return DateRoute;
	}
	public void setDateRoute(String dateRoute) {
		DateRoute = dateRoute;
	}
	public String getDateStart() {
		return DateStart;
	}
	public void setDateStart(String dateStart) {
		DateStart = dateStart;
	}
	public String getDateEnd() {
		return DateEnd;
	}
	public void setDateEnd(String dateEnd) {
		DateEnd = dateEnd;
	}
	
}
