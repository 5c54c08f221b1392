package org.welrito.swing.jpa;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Persistence;

/**
 * The tests' entity (persistence unit "welrito-test"): an id given at persist, a name and a city.
 */
@Entity
public class Person {

	@Id
	@GeneratedValue(strategy = GenerationType.TABLE)
	private Long id;
	private String name;
	private String city;

	public Person() {
	}

	public Person(String name, String city) {
		this.name = name;
		this.city = city;
	}

	public Long getId() { return id; }
	public String getName() { return name; }
	public void setName(String value) { name = value; }
	public String getCity() { return city; }
	public void setCity(String value) { city = value; }

	@Override
	public String toString() {
		// Lists and renderers that use toString show just the name; with no name set this returns
		// null.
		return name;
	}

	/** empties the table and stores Anna (Utrecht), Bert (Delft), Carla (Utrecht), D'Arcy (Delft); returned in id order */
	public static List<Person> reset(EntityManager entityManager) {
		// The delete and the four inserts run in one transaction, so the table is only seen either
		// before the reset or after it.
		entityManager.getTransaction().begin();
		entityManager.createQuery("delete from Person").executeUpdate();
		List<Person> lPersons = new ArrayList<Person>();
		for (String[] lValues : new String[][] { { "Anna", "Utrecht" }, { "Bert", "Delft" }, { "Carla", "Utrecht" }, { "D'Arcy", "Delft" } }) {
			Person lPerson = new Person(lValues[0], lValues[1]);
			// The list is filled in persist order. The entities stay managed by this manager, so
			// their ids can be read after the commit.
			entityManager.persist(lPerson);
			lPersons.add(lPerson);
		}
		entityManager.getTransaction().commit();
		return lPersons;
	}

	/** a new EntityManager of the unit "welrito-test"; its factory is made once */
	public static EntityManager createEntityManager() {
		if (cEntityManagerFactory == null) 
			cEntityManagerFactory = Persistence.createEntityManagerFactory("welrito-test");
		return cEntityManagerFactory.createEntityManager();
	}
	/**
	 * Shared by every manager this class creates; nothing here closes it.
	 */
	private static EntityManagerFactory cEntityManagerFactory;
}
