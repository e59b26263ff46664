package org.ixvanex.p2psim.overlay.mpastry;

import de.dortario.kom.p2psim.api.transport.TransportAddress;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.math.random.JDKRandomGenerator;

/**
 * One shared instance is created lazily on first use. Agents are matched by net ID and port, not
 * by equals. Only a registered agent can be activated, and unregistering also deactivates it.
 */
public class MPastryBootstrapManager {
	
	/** Общий экземпляр бутстрап сервиса */
	private static MPastryBootstrapManager instance = null;
	
	/** Получить экземпляр */
	public static MPastryBootstrapManager getInstance(){
		// Создаем бутстрап сервис
		if (null == instance) instance = new MPastryBootstrapManager();
		return instance;
	}
	
	/** Список зарегистрирванных агентов */
	private List<TransportAddress> registeredAgents = new LinkedList<TransportAddress>();
	
	/** Список активных агентов, к которым производится подключение на старте */
	private List<TransportAddress> activeAgents = new LinkedList<TransportAddress>();
	
	/** Генератор случайных чисел */
	private JDKRandomGenerator randomGenerator = new JDKRandomGenerator();
	
	/** Регистрация агента */
	public void registerAgent(TransportAddress transAddr){
		// Если агент не зарегистрирован
		if (!hasRegisteredAgent(transAddr))
			registeredAgents.add(transAddr);
	}
	
	/** Убрать регистрацию агента */
	public void unregisterAgent(TransportAddress transAddr){
		// Если агент в списке активных то убираем его
		if (hasActiveAgent(transAddr))
			activeAgents.remove(transAddr);
		// Если агент в списке зарегистрированных то убираем его
		if (hasRegisteredAgent(transAddr))
			registeredAgents.remove(transAddr);
	}
	
	/** Активировать агента */
	public void activateAgent(TransportAddress transAddr){
		// Если агент зарегистрирован и не активирован до, то активируем
		if ((hasRegisteredAgent(transAddr))&&(!hasActiveAgent(transAddr)))
			activeAgents.add(transAddr);
	}
	
	/** Деактивировать агента */
	public void deactivateAgent(TransportAddress transAddr){
		// Если агент активирован, то деактивируем его
		if (hasActiveAgent(transAddr))
			activeAgents.remove(transAddr);
	}
	
	/** Получить количество активных агентов */
	public int getActiveAgents(){
		// Returns a count, not the agents themselves.
		return activeAgents.size();
	}
	
	/** Проверяет, есть ли активный агент, отличный от узла с данным адресом */
	public boolean existsBootstrapAgent(TransportAddress transAddr){
		// Если список активных агентов пустой
		if (activeAgents.size() == 0) 
			return false;
		// Если единственный агент яввляется тем, кто бутситится
		if ((activeAgents.size() == 1) 
			&&
			(activeAgents.get(0).getNetId() == transAddr.getNetId()) 
			&&
			(activeAgents.get(0).getPort() == transAddr.getPort()))
		{
			// A sole active agent at the caller's own net ID and port does not count. With two or
			// more active agents the result is true even if the caller is one of them.
			return false;
		}
		// Иначе возвращаем положительный ответ
		return true;
	}
	
	/** Берем случайный адрес */
	public TransportAddress getBootstrapAddress(){
		// This may return the caller's own address. The active list must be non-empty, because
		// nextInt(0) throws IllegalArgumentException.
		return activeAgents.get(randomGenerator.nextInt(activeAgents.size()));
	}
	
	/** Проверить наличие активного агента */
	public boolean hasActiveAgent(TransportAddress transAddr){
		// Пробегаем по всему списку активных агентов
		for (TransportAddress addr: activeAgents){
			// Если такой агент найден то возвращаем true
			if ((addr.getNetId() == transAddr.getNetId()) && (addr.getPort() == transAddr.getPort())) return true;
		}
		// Иначе возвращаем false
		return false;
	}
	
	/** Проверить наличие зарегистрированного агента */
	public boolean hasRegisteredAgent(TransportAddress transAddr){
		// Пробегаем по всему списку зарегистрированных агентов
		for (TransportAddress addr: registeredAgents){
			// Если такой агент найден то возвращаем true
			if ((addr.getNetId() == transAddr.getNetId()) && (addr.getPort() == transAddr.getPort())) return true;
		}
		// Иначе возвращаем false
		return false;
	}

}
