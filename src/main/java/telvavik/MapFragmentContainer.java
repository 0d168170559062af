/*
 * Host contract that supplies the TelvaVikControl to the map fragments.
 */
package telvavik;

public interface MapFragmentContainer 
{
    TelvaVikControl getTelvaVikControl();
    
}
